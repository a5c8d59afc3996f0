package com.ixriza.sdk.user.base.util;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.FragmentActivity;

public class FragmentAnimationUtil {
    private static final long DURATION_MILLIS = 300;

    /**
     * The page's own animation when one is given; else, in portrait, the page slides up from the
     * bottom as it enters and back down as it leaves. Landscape pages appear without one.
     */
    public static Animation createVerticalTransitAnimation(FragmentActivity activity, String tag, int transit,
                                                           boolean enter, int nextAnim) {
        if (nextAnim != 0) {
            return AnimationUtils.loadAnimation(activity, nextAnim);
        }
        if (ScreenUtil.isLandscape(activity)) {
            return null;
        }
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, enter ? 1 : 0, Animation.RELATIVE_TO_SELF, enter ? 0 : 1);
        animation.setDuration(DURATION_MILLIS);
        return animation;
    }
}
