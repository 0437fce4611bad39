/*
 * Wraps one private SharedPreferences file, PREFERENCES_GLOBAL, with a getter or setter per key.
 * Getters return an empty string or false when a key was never written. HandleListsActivity, for
 * example, reads an empty phone as not logged in. Setters use apply, so later getters see the new
 * value at once while the disk write finishes in the background.
 */
package com.bralera.ai.yonggongbao.constants;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 SharedPreferences 里的全局信息：登录用户、会员状态、邀请码、协议同意状态
 */
public class GlobalInfo {
    private static final String PREFERENCES_GLOBAL = "PREFERENCES_GLOBAL";
    private static final String PREFERENCES_GLOBAL_USER_PHONE = "PREFERENCES_GLOBAL_USER_PHONE";
    private static final String PREFERENCES_GLOBAL_USER_OBJECT_ID = "PREFERENCES_GLOBAL_USER_OBJECT_ID";
    private static final String PREFERENCES_GLOBAL_IS_MEMBER = "PREFERENCES_GLOBAL_IS_MEMBER";
    private static final String PREFERENCES_GLOBAL_MY_INVITE_CODE = "PREFERENCES_GLOBAL_MY_INVITE_CODE";
    private static final String PREFERENCES_GLOBAL_FIRST_LOGIN = "PREFERENCES_GLOBAL_FIRST_LOGIN";
    private static final String PREFERENCES_GLOBAL_AGREE_USER_CONCEAL = "PREFERENCES_GLOBAL_AGREE_USER_CONCEAL";
    private static final String PREFERENCES_GLOBAL_AGREE_PRIVACY_POLICY = "PREFERENCES_GLOBAL_AGREE_PRIVACY_POLICY";
    private static final String PREFERENCES_GLOBAL_HTML_TUIA_AD = "PREFERENCES_GLOBAL_HTML_TUIA_AD";

    /**
     * Every accessor goes through this one file name in private mode, so all keys share one store
     * that only this app can read.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
    }

    public static String getUserPhone(Context context) {
        // An empty string is returned until a phone has been stored.
        return getPreferences(context).getString(PREFERENCES_GLOBAL_USER_PHONE, "");
    }

    public static void setUserPhone(Context context, String phone) {
        // apply returns before the disk write finishes, but reads in this process see the new
        // value immediately.
        getPreferences(context).edit().putString(PREFERENCES_GLOBAL_USER_PHONE, phone).apply();
    }

    public static String getUserObjectId(Context context) {
        return getPreferences(context).getString(PREFERENCES_GLOBAL_USER_OBJECT_ID, "");
    }

    public static void setUserObjectId(Context context, String objectId) {
        getPreferences(context).edit().putString(PREFERENCES_GLOBAL_USER_OBJECT_ID, objectId).apply();
    }

    public static boolean getIsMember(Context context) {
        // Defaults to false, so until a membership status is stored the user counts as a
        // non-member.
        return getPreferences(context).getBoolean(PREFERENCES_GLOBAL_IS_MEMBER, false);
    }

    public static void setIsMember(Context context, boolean isMember) {
        getPreferences(context).edit().putBoolean(PREFERENCES_GLOBAL_IS_MEMBER, isMember).apply();
    }

    public static String getMyInviteCode(Context context) {
        return getPreferences(context).getString(PREFERENCES_GLOBAL_MY_INVITE_CODE, "");
    }

    public static void setMyInviteCode(Context context, String inviteCode) {
        getPreferences(context).edit().putString(PREFERENCES_GLOBAL_MY_INVITE_CODE, inviteCode).apply();
    }

    /**
     * Each flag is stored as a boolean under its own key, and writing it replaces any earlier
     * value.
     */
    public static void setFirstLogin(Context context, boolean firstLogin) {
        getPreferences(context).edit().putBoolean(PREFERENCES_GLOBAL_FIRST_LOGIN, firstLogin).apply();
    }

    public static void setAgreeUserConceal(Context context, boolean agree) {
        getPreferences(context).edit().putBoolean(PREFERENCES_GLOBAL_AGREE_USER_CONCEAL, agree).apply();
    }

    public static void setAgreePrivacyPolicy(Context context, boolean agree) {
        getPreferences(context).edit().putBoolean(PREFERENCES_GLOBAL_AGREE_PRIVACY_POLICY, agree).apply();
    }

    //推啊广告网页地址，未配置时为空
    public static String getTuiAADurl(Context context) {
        // Returns an empty string until some value is stored under this key.
        return getPreferences(context).getString(PREFERENCES_GLOBAL_HTML_TUIA_AD, "");
    }
}
