/*
 * The e-mail accounts of the switch page's drop-down: the e-mail accounts among those that logged
 * in on this device (UserLoginCacheManager's list), newest first.
 */
package com.ixriza.sdk.user.email.emaillist;

import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.user.base.UserLoginCacheManager;

import java.util.ArrayList;
import java.util.List;

public class UserListStore {

    public static List<UserListInfo> getUserList() {
        List<UserListInfo> userList = new ArrayList<>();
        for (com.ixriza.sdk.user.base.model.UserListInfo cached : UserLoginCacheManager.getInstance().getCachedUserList()) {
            if (StringUtil.isEmailValid(cached.getName())) {
                userList.add(new UserListInfo(cached.getName()));
            }
        }
        return userList;
    }

    /**
     * The e-mail account goes to the top of the list.
     */
    public static void saveUser(String email, String sessionId) {
        List<com.ixriza.sdk.user.base.model.UserListInfo> cachedList = UserLoginCacheManager.getInstance().getCachedUserList();
        com.ixriza.sdk.user.base.model.UserListInfo saved = new com.ixriza.sdk.user.base.model.UserListInfo();
        for (com.ixriza.sdk.user.base.model.UserListInfo cached : cachedList) {
            if (email.equals(cached.getName())) {
                saved = cached;
            }
        }
        cachedList.remove(saved);
        saved.setName(email);
        cachedList.add(0, saved);
        UserLoginCacheManager.getInstance().updateUserListCache(cachedList);
    }
}
