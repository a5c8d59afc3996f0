/*
 * The accounts that logged in on this device before, newest first, kept in the SDK's preferences.
 */
package com.ixriza.sdk.user.base;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.base.model.UserListInfo;

import java.util.ArrayList;
import java.util.List;

public class UserLoginCacheManager {
    private static final String PREF_NAME = "SdkUserList";
    private static final String USER_LIST_KEY = "userList";
    /**
     * Created once when the class loads; it keeps no state, so every method reads and writes the
     * preferences afresh.
     */
    private static final UserLoginCacheManager INSTANCE = new UserLoginCacheManager();

    public static UserLoginCacheManager getInstance() {
        return INSTANCE;
    }

    private SharedPrefUtil prefs() {
        return new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREF_NAME);
    }

    public List<UserListInfo> getCachedUserList() {
        try {
            // An empty stored value makes Gson return null, which becomes an empty list; text that
            // is not a JSON list throws JsonParseException and also yields an empty list.
            List<UserListInfo> list = new Gson().fromJson(prefs().getString(USER_LIST_KEY, ""),
                    new TypeToken<List<UserListInfo>>() {}.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }

    public void updateUserListCache(List<UserListInfo> userList) {
        // Replaces the whole stored list; a null list is written as the JSON null and reads back
        // as an empty list.
        prefs().putString(USER_LIST_KEY, new Gson().toJson(userList));
    }
}
