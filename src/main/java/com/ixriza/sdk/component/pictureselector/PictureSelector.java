package com.ixriza.sdk.component.pictureselector;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.picture.lib.tools.SPUtils;

import java.util.List;

/**
 * Opens the picture and video picker, SimpleActivity, and holds the one callback that it answers.
 */
public class PictureSelector {

    /**
     * Told by SimpleActivity; set by each open.
     */
    public static Callback mCallback;

    public interface Callback {
        /**
         * The picked files' paths, or null when the picker was closed by a BACK_LISTEN broadcast.
         */
        void getPaths(List<String> paths);

        /**
         * Whether the media permission that the picker asked for was granted; told at most once.
         */
        void hasPermission(boolean granted);
    }

    /**
     * mediaType is a PictureMimeType type (images by default), maxNum the most items that may be
     * picked, isCompress whether picked images come back compressed. SimpleActivity reads them from
     * the picture settings.
     */
    public static void open(Activity activity, int mediaType, int maxNum, boolean isCompress, Callback callback) {
        mCallback = callback;
        SPUtils spUtils = SPUtils.getPictureSpUtils();
        spUtils.put("MEDIA_TYPE", mediaType);
        spUtils.put("SELECT_MAX_NUM", maxNum);
        spUtils.put("IS_PRESS", isCompress);
        activity.startActivity(new Intent(activity, SimpleActivity.class));
    }
}
