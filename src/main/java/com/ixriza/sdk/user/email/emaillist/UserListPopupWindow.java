/*
 * The switch page's drop-down of saved e-mail accounts, as wide as its anchor.
 */
package com.ixriza.sdk.user.email.emaillist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixriza.sdk.user.base.widget.ShadowDrawable;

import java.util.ArrayList;
import java.util.List;

public class UserListPopupWindow extends PopupWindow {

    public UserListPopupWindow(Activity activity, View anchor, List<UserListInfo> userList,
                               AdapterView.OnItemClickListener onItemClickListener) {
        super(activity);
        // Only the names are shown, so the accounts become plain strings for the platform's
        // one-line list item layout.
        List<String> names = new ArrayList<>();
        for (UserListInfo userListInfo : userList) {
            names.add(userListInfo.getName());
        }
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        // The clicked position matches the index in userList, since names is built in the same
        // order.
        listView.setOnItemClickListener(onItemClickListener);
        setContentView(listView);
        // Zero radius and zero blur give square corners with no shadow spread. The call also
        // switches the list to software drawing.
        ShadowDrawable.setShadowDrawable(listView, 0xFFFFFFFF, 0, 0x33000000, 0, 0, 0);
        // The width is taken from the anchor once, here, so the popup keeps the anchor's width at
        // construction time.
        setWidth(anchor.getWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
