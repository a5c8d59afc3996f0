package org.cocos2dx.lua;

import static com.ixriza.sdk.SdkTestSupport.luaCalls;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.TestGoogle;
import com.google.android.gms.games.AchievementsClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixriza.sdk.SdkTestSupport;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.model.AccountInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Set;

import sdkserver.SdkServer;

/** Google achievements as Lua drives them through AchievementModule's statics. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGoogle.PlayServices.class)
public class AchievementModuleTest {
    private SdkServer server;
    private AppActivity activity;

    @Before
    public void startApp() throws Exception {
        SdkTestSupport.restartProcess();
        TestGoogle.reset();
        server = SdkTestSupport.startServer();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Drains the Lua calls made during start-up and drops the result, so the first assertion
        // sees only the call that isConnect makes.
        luaCalls();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void luaSignsInToShowAchievementsThenUnlocksAndIncrementsThem() {
        JsonObject account = server.newAccount();
        account.addProperty("googlename", "Gina");
        AccountManager.getInstance().saveLoginedAccount(new Gson().fromJson(account, AccountInfo.class));
        AchievementsClient.totalSteps.put("ach_steps", 5);
        // No Google sign-in has happened yet, so the saved account alone does not make this report
        // true.
        AchievementModule.isConnect();
        assertEquals(List.of("achievementModule_adnroid_callBackisConnect(false)"), luaCalls());

        // Signed out of Google: the achievements screen opens, with the player's achievements, once the sign-in
        // that it starts succeeds.
        AchievementsClient.unlocked("lua-player").add("ach_earlier");
        AchievementModule.showGoogleAchi();
        // Lets the posted work run, so the sign-in activity has been started before it is read
        // back.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, TestGoogle.signedIn("lua-player", "auth-lua"));
        ShadowLooper.idleMainLooper();
        Intent achievements = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, achievements.getAction());
        assertEquals(List.of("ach_earlier"), achievements.getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED));

        AchievementModule.unlockAchi("ach_one", -1);
        // Each id stands under the key that the code reads ("", as written); "isMap" is skipped.
        AchievementModule.upDateGoogleAchiList("{\"isMap\":1,\"a\":{\"\":\"ach_steps\",\"flag\":3},\"b\":{\"\":\"ach_two\",\"flag\":-1}}");
        ShadowLooper.idleMainLooper();
        assertEquals(Set.of("ach_earlier", "ach_one", "ach_two"), AchievementsClient.unlocked("lua-player"));
        // 2 more steps bring ach_steps to 5 of 5, which unlocks it.
        AchievementModule.unlockAchi("ach_steps", 2);
        ShadowLooper.idleMainLooper();
        assertEquals(Set.of("ach_earlier", "ach_one", "ach_two", "ach_steps"), AchievementsClient.unlocked("lua-player"));

        // After the successful sign-in, the same query now reports true.
        AchievementModule.isConnect();
        assertEquals(List.of("achievementModule_adnroid_callBackisConnect(true)"), luaCalls());
    }
}
