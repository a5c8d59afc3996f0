/*
 * The drop-down under an e-mail or mobile field that lists the accounts logged in before. Its rows
 * come from EmailListAdapter; at most showMaxCount rows show at once. When it closes, the field's
 * arrow is enabled and unselected again and the field's box goes back to normal.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.model.UserListInfo;
import com.ixriza.sdk.user.ui.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class EmailListPopupWindow extends PopupWindow {
    private final boolean isMobile;
    private final int radius;
    private final int itemHeight;
    private final List<UserListInfo> userList = new ArrayList<>();
    private final RecyclerView recyclerView;
    /**
     * This is the number of rows visible before the list scrolls. A fraction such as the default
     * 3.5 ends the height partway through a row. It is read in updateData, so a new value applies
     * from the next update.
     */
    private float showMaxCount = 3.5f;
    /**
     * A no-op default, so getOnItemClickListener returns a listener even before
     * setOnItemClickListener is called.
     */
    private ItemClickListener<UserListInfo> onItemClickListener = (position, item) -> {
    };
    private Runnable onEmailEmpty;
    /**
     * The view last passed to showAsDropDown, which the dismiss listener uses to reset that
     * field's arrow and box.
     */
    private View anchor;

    public EmailListPopupWindow(Context context) {
        this(context, false);
    }

    public EmailListPopupWindow(Context context, AreaMobileInputView mobileInputView) {
        this(context, true);
    }

    private EmailListPopupWindow(Context context, boolean isMobile) {
        super(context);
        this.isMobile = isMobile;
        radius = context.getResources().getDimensionPixelSize(R.dimen.uc_popup_radius);
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.uc_popup_item_height);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new EmailListAdapter(context, this));
        setContentView(recyclerView);
        // The same radius serves as the corner radius and the shadow blur. With no offset, the
        // shadow spreads evenly on all sides.
        ShadowDrawable.setShadowDrawable(recyclerView, Color.WHITE, radius, 0x33000000, radius, 0, 0);
        setOutsideTouchable(true);
        // A focusable popup that is also outside-touchable is dismissed by a touch outside it or
        // by the back key. The dismiss listener below then runs.
        setFocusable(true);
        setOnDismissListener(() -> {
            // Before any showAsDropDown, there is no field to reset.
            if (anchor == null) {
                return;
            }
            ImageView arrow = anchor.findViewById(R.id.ivArrow);
            if (arrow != null) {
                arrow.setEnabled(true);
                arrow.setSelected(false);
            }
            if (anchor instanceof BaseInputView) {
                ((BaseInputView) anchor).changeBoxFrameResource(false);
            }
        });
    }

    public void updateData(List<UserListInfo> list) {
        userList.clear();
        userList.addAll(list);
        // For example, with itemHeight 40 px and 5 users, 5 > 3.5, so the height is (int)(40 *
        // 3.5) = 140 px. With 3 users, the popup wraps its content. The comparison is against the
        // float, so 4 users also cap the height.
        setHeight(userList.size() > showMaxCount ? (int) (itemHeight * showMaxCount) : RecyclerView.LayoutParams.WRAP_CONTENT);
        // userList is refilled in place, and the adapter, which was built with this window, is
        // told to rebind all rows.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // The anchor is recorded before showing, so the dismiss listener resets the field the
        // popup was last shown under.
        this.anchor = anchor;
        super.showAsDropDown(anchor, xoff, yoff);
    }

    public float getShowMaxCount() {
        return showMaxCount;
    }

    public void setShowMaxCount(float showMaxCount) {
        this.showMaxCount = showMaxCount;
    }

    public ItemClickListener<UserListInfo> getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(ItemClickListener<UserListInfo> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnEmailEmpty(Runnable onEmailEmpty) {
        this.onEmailEmpty = onEmailEmpty;
    }

    /**
     * Told by the adapter when the last row was deleted.
     */
    public void onEmailEmpty() {
        if (onEmailEmpty != null) {
            onEmailEmpty.run();
        }
    }

    /**
     * The rows keep clear of the rounded corners of the shadowed background.
     */
    public boolean isShowShadow() {
        return true;
    }

    public int getRadius() {
        return radius;
    }

    public boolean isMobile() {
        return isMobile;
    }

    public List<UserListInfo> getUserList() {
        return userList;
    }
}
