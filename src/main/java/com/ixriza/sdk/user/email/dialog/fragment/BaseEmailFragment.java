/*
 * The e-mail pages: the page's layout, its send button (the SendButton in it) that sends the
 * page's request, and its host, whose finish closes the page.
 */
package com.ixriza.sdk.user.email.dialog.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixriza.sdk.core.widget.SendButton;
import com.ixriza.sdk.user.base.util.UCFragmentUtil;

public abstract class BaseEmailFragment extends Fragment {
    protected final Host host = () -> UCFragmentUtil.finish(this);
    protected SendButton sendButton;

    public interface Host {
        void finish();
    }

    protected abstract int getContentViewId();

    protected abstract void initView(View view);

    protected abstract void sendRequest();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentViewId(), container, false);
        sendButton = view.findViewWithTag(SendButton.VIEW_TAG);
        sendButton.setOnClickListener(v -> sendRequest());
        initView(view);
        return view;
    }
}
