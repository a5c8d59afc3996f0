// Stand-in for Play Games v1 (com.google.android.gms:play-services-games), which no registry serves: only
// the members that the SDK calls. Its clients work on the real GoogleSignInAccount and Task of Google
// Sign-In; what Google's servers would hold (achievements, the video capture state) is kept in memory.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(account.getId());
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static VideosClient getVideosClient(Activity activity, GoogleSignInAccount account) {
        return new VideosClient();
    }
}
