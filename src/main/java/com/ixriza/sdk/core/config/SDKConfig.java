/*
 * The SDK's settings, parsed by Gson from the assets file onemt-sdk-config.json.
 */
package com.ixriza.sdk.core.config;

import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;

import java.util.Map;

public class SDKConfig {
    /**
     * The game's id and key on the SDK server.
     */
    public String appId;
    public String appKey;
    /**
     * The game's channel on the SDK server.
     */
    public String channel;
    /**
     * Base URL of the SDK server, ending in "/"; every SDK endpoint is a path under it.
     */
    public String serverHost;
    /**
     * Addresses of the user agreement and the privacy policy that the user center links to.
     */
    public String userAgreementUrl;
    public String privacyPolicyUrl;
    /**
     * The SDK's environment; RELEASE is the live one, any other or none a test one.
     */
    public OneMTSDKHttpEnvironment httpEnvironment;
    public AdjustConfig adjust;
    public AdjustReportConfig adjustReport;

    /**
     * The game's Adjust app token and app secret (an id and four parts); enableImei also reads the IMEI.
     */
    public static class AdjustConfig {
        public String appToken;
        public boolean enableImei;
        public long appSecretId, appSecretInfo1, appSecretInfo2, appSecretInfo3, appSecretInfo4;
    }

    /**
     * Which events go to Adjust (eventStatus) and the Adjust token of each event, by event name (eventToken).
     */
    public static class AdjustReportConfig {
        public EventStatus eventStatus;
        public Map<String, String> eventToken;
    }

    /**
     * One switch per Adjust event, named as the event.
     */
    public static class EventStatus {
        public boolean Alliance, CancelPay, ConsumerGold, EnterGameStore, EnterGiftBagStore, FinishGuide, GetGift;
        public boolean JoinGroup, LevelUp, Online, Pay, Pvp, Register, Share, StartCheckOut;
        public boolean Day2Active, Day3Active, Day7Active, MaleFirstOnline, FemaleFirstOnline;
        public boolean MaleDay2Active, MaleDay3Active, MaleDay7Active, FemaleDay2Active, FemaleDay3Active, FemaleDay7Active;
    }

    public GoogleConfig google;
    public FirebaseConfig firebase;

    public static class GoogleConfig {
        /**
         * The OAuth client id of the game's server, for which Google sign-in asks a server auth code.
         */
        public String googlePlayClientId;
    }

    public static class FirebaseConfig {
        /**
         * The Firebase project's sender id, which push tokens are for.
         */
        public String pushSenderId;
    }
}
