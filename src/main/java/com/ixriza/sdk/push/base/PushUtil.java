/*
 * Holds the action strings that push custom data may carry and static predicates that classify an
 * action, plus device checks. Each isXxxAction is an exact, case-sensitive equals with the
 * constant as receiver, so a null action returns false. getSystemProperty runs the getprop command
 * in a separate process and returns its first output line, which isHuaWeiEmui uses to test for a
 * build property.
 */
package com.ixriza.sdk.push.base;

import android.os.Build;
import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PushUtil {

    private static final String ACTION_COMMUNITY_UNREAD = "co_msg"; //社区未读消息
    private static final String ACTION_FAQ_UNREAD = "cs_msg"; //FAQ未读消息
    private static String ACTION_GAME_INFO_CENTER = "GameInfoCenter";
    private static String ACTION_GAME_EVENT_CENTER = "GameEventCenter";
    private static String ACTION_GAME_MALL = "GameMall"; //游戏商城
    private static String ACTION_GAME_MAIL_LIST = "GameMailList"; //游戏邮件列表
    private static String ACTION_SUPPORT_POST_DETAIL = "SupportPostDetail";
    private static String ACTION_QUESTION_ISSUE_DETAIL = "QuestionIssueDetail";
    private static String ACTION_QUESTION_PENDING_DETAIL = "QuestionPendingDetail";
    private static String ACTION_IM = "IM"; //IM模块
    private static final String ACTION_NOTICE_UNREAD = "notice_msg"; //公告未读消息
    private static final String ACTION_QUESTIONNAIRE_DATA = "questionnaire_msg"; //问卷调查
    private static final String ACTION_UPLOAD_LOG = "upload_log"; //上传日志
    //本地推送
    public final static String ACTION_LOCAL_PUSH = "PUSH_LOCAL";

    /**
     * Membership set for isSocialAction, scanned linearly; adding an action here makes it count as
     * social.
     */
    private static String[] SOCIAL_ACTIONS = {ACTION_GAME_INFO_CENTER, ACTION_GAME_EVENT_CENTER, ACTION_GAME_MALL, ACTION_GAME_MAIL_LIST, ACTION_SUPPORT_POST_DETAIL, ACTION_QUESTION_ISSUE_DETAIL, ACTION_QUESTION_PENDING_DETAIL};

    /**
     * 获取系统属性
     */
    public static String getSystemProperty(String property) {
        // Stays null when the process cannot start, reading fails, or the output has no line at
        // all.
        String result = null;

        BufferedReader bufferedReader = null;
        try {
            // Spawns an external process for each call, so repeated checks each pay that cost;
            // only the first output line is kept as the value.
            Process process = Runtime.getRuntime().exec("getprop " + property);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String line = bufferedReader.readLine();
            bufferedReader.close();
            result = line;
        } catch (Exception e) {
            IxriZaLogger.logError("common", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    IxriZaLogger.logError("common", e);
                }
            }
        }
        return result;
    }

    /**
     * 社区模块
     */
    static boolean isCommunityAction(String action) {
        // Calling equals on the constant lets a null action compare false without a null check.
        return ACTION_COMMUNITY_UNREAD.equals(action);
    }

    /**
     * FAQ模块
     */
    static boolean isFAQAction(String action) {
        return ACTION_FAQ_UNREAD.equals(action);
    }

    /**
     * 是否华为EMUI系统
     */
    public static boolean isHuaWeiEmui() {
        // True only when the property reads back non-empty; a null result from a failure or an
        // empty line counts as false.
        String emui_api_level = PushUtil.getSystemProperty("ro.build.hw_emui_api_level");
        return !TextUtils.isEmpty(emui_api_level);
    }

    /**
     * IM模块
     */
    static boolean isIMAction(String action) {
        return ACTION_IM.equals(action);
    }

    /**
     * 是否乐视设备
     */
    public static boolean isLeEco() {
        // Exact, case-sensitive match on Build.BRAND.
        return TextUtils.equals(Build.BRAND, "LeEco");
    }


    /**
     * 本地推送
     */
    static boolean isLocalPushAction(String action) {
        return ACTION_LOCAL_PUSH.equals(action);
    }

    /**
     * 公告模块
     */
    static boolean isNoticeAction(String action) {
        return ACTION_NOTICE_UNREAD.equals(action);
    }

    /**
     * 问卷调查模块
     */
    static boolean isQuestionnaireDataAction(String action) {
        return ACTION_QUESTIONNAIRE_DATA.equals(action);
    }

    /**
     * 社交类模块
     */
    static boolean isSocialAction(String action) {
        // Returns on the first match; a null action never matches since the array holds only
        // non-null strings.
        for (String socialAction : SOCIAL_ACTIONS) {
            if (socialAction.equals(action)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 上传日志
     */
    static boolean isUploadLogsAction(String action) {
        return ACTION_UPLOAD_LOG.equals(action);
    }
}
