/*
 * Reads the SDK config from the assets file onemt-sdk-config.json once and keeps it; later calls
 * return the same object, so a change made to it before the SDK's init is what the init uses.
 */
package com.ixriza.sdk.core.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class SDKConfigManager {
    private static final String CONFIG_FILE = "onemt-sdk-config.json";
    private static SDKConfig config;

    public static synchronized SDKConfig getConfig(Context context) {
        if (config == null) {
            try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
                config = new Gson().fromJson(reader, SDKConfig.class);
            } catch (IOException | JsonParseException e) {
                throw new IllegalStateException("请检查" + CONFIG_FILE + "配置文件是否存在且内容正确！", e);
            }
            if (config == null) {
                throw new IllegalStateException("请检查" + CONFIG_FILE + "配置文件是否存在且内容正确！");
            }
        }
        return config;
    }

    /**
     * Whether the China real-name auth module is in the build; the tree holds none.
     */
    public static boolean hasAuthCNIntegrated() {
        return false;
    }
}
