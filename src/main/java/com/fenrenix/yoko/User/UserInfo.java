/*
 * Holds the signed-in user's profile and tokens in one shared instance and mirrors them to the
 * app's default SharedPreferences. initUserInfo must run first: it stores the Context and loads
 * every field from preferences, and saveUserData and logOut both reuse that Context. Setters
 * change memory only; nothing reaches storage until saveUserData writes all fields back together.
 * The login flag is computed once at load from the id and both tokens, and afterwards changes only
 * through setIsLogin or logOut.
 */
package com.fenrenix.yoko.User;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.Serializable;

/**
 * 单例,保存当前登录用户的相关数据,数据存储在默认的SharedPreferences中
 */
public class UserInfo implements Serializable {
    /**
     * Created eagerly when the class loads, so getInstance never returns null, but its fields stay
     * empty until initUserInfo runs.
     */
    private static UserInfo ourInstance = new UserInfo();
    /**
     * Kept from initUserInfo so that saveUserData and logOut can reopen the same preferences
     * later; both fail to reach storage if called before it is set.
     */
    private Context mContext;

    //key_word
    public static final String USER_TYPE = "user_type";
    public static final String USER_ID = "user_id";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public final static String YOKO = "yoko";
    public final static String SYNC_TOKEN = "sync_token";
    public final static String REG_ID = "regId";
    public static final String NICKNAME = "nickname";
    public static final String GENDER = "gender";
    public static final String PHONE = "phone";
    public static final String PORTRAIT = "portrait";
    public static final String PORTRAIT_SAVE_PATH = "portrait_save_path";
    public static final String IS_NEW = "isNew";
    /**
     * Stored in userId when no id is saved, so after initUserInfo userId is never null.
     */
    private static final String DEFAULT_USER_ID = "no_name_user_id";
    /**
     * userType 用户登陆类型
     */
    private String userType;
    /**
     * userNickName 当前用户昵称
     */
    private String userNickName;
    /**
     * userId id
     */
    private String userId;
    /**
     * accessToken 用户token
     */
    private String accessToken;
    /**
     * refreshToken 用户token
     */
    private String refreshToken;
    /**
     * gender 性别
     */
    private String gender;

    /**
     * portraitPath 当前用户头像
     */
    private String portraitPath;

    /**
     * syncToken
     */
    private String syncToken;
    /**
     * regId
     */
    private String regId;
    /**
     * false 为老用户
     * ture 为新用户
     */
    private boolean isNewUser = false;

    /**
     * 登陆者信息
     */
    public static UserInfo getInstance() {
        return ourInstance;
    }
    private UserInfo() {

    }

    /**
     * 数据初始化
     */
    public void initUserInfo(Context context) {
        // Must be stored before any read or write of preferences, since the save and logout paths
        // have no Context of their own.
        mContext = context;
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        userType = mSharedPreferences.getString(USER_TYPE, null);
        // Substitutes the default id when the key is absent, e.g. on a fresh install, so callers
        // always get a non-null id.
        if (mSharedPreferences.getString(USER_ID, null) == null) {
            userId = DEFAULT_USER_ID;
        } else {
        userId = mSharedPreferences.getString(USER_ID, null);
        }
        accessToken = mSharedPreferences.getString(ACCESS_TOKEN, null);
        refreshToken = mSharedPreferences.getString(REFRESH_TOKEN, null);
        gender = mSharedPreferences.getString(GENDER, null);
        userNickName = mSharedPreferences.getString(NICKNAME, null);
        portraitPath = mSharedPreferences.getString(PORTRAIT_SAVE_PATH, null);
        syncToken = mSharedPreferences.getString(SYNC_TOKEN, null);
        regId = mSharedPreferences.getString(REG_ID, null);
        // Defaults to true, so a user with no saved flag is treated as new until setNewUser(false)
        // is saved.
        isNewUser = mSharedPreferences.getBoolean(IS_NEW, true);
        // Because userId is always non-null at this point, login effectively depends on both
        // tokens being present.
        isLogin = checkIsLogin();
    }

    private boolean checkIsLogin() {
        return userId != null && accessToken != null && refreshToken != null;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Cached separately from the tokens, so clearing a token in memory does not change it; only
     * initUserInfo, setIsLogin and logOut do.
     */
    private boolean isLogin = false;

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserName() {
        return userNickName;
    }

    public void setUserNickName(String userName) {
        this.userNickName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPortraitSavePath() {
        return portraitPath;
    }

    public void setPortraitSavePath(String picPath) {
        this.portraitPath = picPath;
    }

    public String getSyncToken() {
        return syncToken;
    }

    public void setSyncToken(String syncToken) {
        this.syncToken = syncToken;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public boolean isNewUser() {
        return isNewUser;
    }
    /**
     * 存储相关数据
     */
    public void saveUserData() {
        // Writes every field, including nulls, in one edit; apply() commits to memory at once and
        // to disk in the background.
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(USER_TYPE, userType);
        editor.putString(ACCESS_TOKEN, accessToken);
        editor.putString(GENDER, gender);
        editor.putString(REFRESH_TOKEN, refreshToken);
        editor.putString(USER_ID, userId);
        editor.putString(NICKNAME, userNickName);
        editor.putString(PORTRAIT_SAVE_PATH, portraitPath);
        editor.putString(SYNC_TOKEN, syncToken);
        editor.putString(REG_ID, regId);
        editor.putBoolean(IS_NEW, isNewUser);
        editor.apply();
    }

    public void logOut() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sp.edit();
        // Clears every key in the default preferences file, not only this class's keys; the
        // in-memory fields keep their values and only the login flag is reset.
        editor.clear();
        editor.apply();
        setIsLogin(false);
    }
}
