/*
 * Blocks clipboard actions on an EditText: it turns off long press and text selection, then
 * installs an action-mode callback that refuses to build the selection menu.
 */
package com.ixriza.sdk.component.util;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

public class ViewUtil {

    /**
     * The field offers no copy, cut or paste: its selection menu never opens and a long press does
     * nothing.
     */
    public static void disableCopyAndPaste(EditText editText) {
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false cancels the action mode, so no copy, cut or paste bar appears
                // even if selection starts some other way.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }
}
