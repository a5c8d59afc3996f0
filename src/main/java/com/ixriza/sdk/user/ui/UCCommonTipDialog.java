/*
 * A modal tip: an optional title, a message, an OK button and an optional Cancel button. Each
 * button tells its listener and closes the tip; closing it otherwise (back) tells the close listener.
 */
package com.ixriza.sdk.user.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Configure the dialog with the setters before show. onCreateDialog reads the fields when the
 * dialog is built, so a setter called later does not change a dialog already shown.
 */
public class UCCommonTipDialog extends DialogFragment {
    /**
     * titleRes is used only when showTitle is true.
     */
    private boolean showTitle;
    private int titleRes;
    private int messageRes;
    /**
     * 0 keeps the platform's OK text.
     */
    private int positiveTextRes;
    private OnPositiveButtonClickListener positiveListener;
    /**
     * 0 leaves out the Cancel button, and its listener with it.
     */
    private int negativeTextRes;
    private OnNegativeButtonClickListener negativeListener;
    private OnCloseButtonClickListener closeListener;

    public interface OnPositiveButtonClickListener {
        void onClick(View view);
    }

    public interface OnNegativeButtonClickListener {
        void onClick(View view);
    }

    public interface OnCloseButtonClickListener {
        void onClick(View view);
    }

    public static void show(FragmentActivity activity, UCCommonTipDialog dialog) {
        // Added to the activity's fragment manager with the class's simple name as its tag.
        dialog.show(activity.getSupportFragmentManager(), UCCommonTipDialog.class.getSimpleName());
    }

    public void setTitle(boolean showTitle, int titleRes) {
        this.showTitle = showTitle;
        this.titleRes = titleRes;
    }

    public void setMessage(int messageRes) {
        this.messageRes = messageRes;
    }

    public void setPositiveBtnText(int textRes, OnPositiveButtonClickListener listener) {
        positiveTextRes = textRes;
        positiveListener = listener;
    }

    public void setNegativeBtnText(int textRes, OnNegativeButtonClickListener listener) {
        negativeTextRes = textRes;
        negativeListener = listener;
    }

    public void setCloseListener(OnCloseButtonClickListener listener) {
        closeListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity()).setMessage(messageRes);
        if (showTitle) {
            builder.setTitle(titleRes);
        }
        builder.setPositiveButton(positiveTextRes != 0 ? positiveTextRes : android.R.string.ok, (dialog, which) -> {
            if (positiveListener != null) {
                // The listener gets the pressed Button view. AlertDialog closes itself after the
                // click whether or not a listener is set.
                positiveListener.onClick(((AlertDialog) dialog).getButton(which));
            }
        });
        if (negativeTextRes != 0) {
            // The button is shown only when a text is set; a listener alone does not add it.
            builder.setNegativeButton(negativeTextRes, (dialog, which) -> {
                if (negativeListener != null) {
                    negativeListener.onClick(((AlertDialog) dialog).getButton(which));
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (closeListener != null) {
            // A cancel means no button was pressed, so the close listener gets a null view. A tap
            // on OK or Cancel dismisses rather than cancels, so it does not reach this point.
            closeListener.onClick(null);
        }
    }
}
