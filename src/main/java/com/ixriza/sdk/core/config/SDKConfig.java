/*
 * The SDK's settings, parsed by Gson from the assets file onemt-sdk-config.json.
 */
package com.ixriza.sdk.core.config;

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
