// Part of the stand-in for the picture selector library (com.ixriza.picture.lib), see PictureSelector.
package com.ixriza.picture.lib.listener;

import java.util.List;

/** Told once per picker opened: the picked items, or that nothing was picked. */
public interface OnResultCallbackListener<T> {
    void onResult(List<T> result);

    void onCancel();
}
