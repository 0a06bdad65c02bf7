/*
 * Persists chat settings in the default SharedPreferences of the context given to the constructor.
 * Most getters read the store on every call and return "", 0 or false when a key was never
 * written. Setters write through an editor with apply(), which updates the in-memory store at once
 * and writes to disk in the background. The last login user and password are also cached in fields
 * that load lazily, and MQTT connection details are kept as one JSON string converted with
 * LYTGsonUtil. Several package-private setters skip null input, leaving the earlier value in
 * place.
 */
package com.belritor.lyt.chat.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belritor.lyt.chat.bean.LYTMQTTInfo;
import com.belritor.lyt.chat.manager.util.LYTGsonUtil;

public class LYTChatConfigManager {
    private static final String TAG = LYTChatConfigManager.class.getSimpleName();
    /**
     * These strings are the stored key names. Renaming one makes values saved under the old name
     * unreachable, and two constants with the same text would share one entry.
     */
    private static final String PREF_KEY_LOGIN_USER_ID = "lyt.chat.userId"; //账号ID（userId）
    private static final String PREF_KEY_APPKEY = "lyt.chat.appkey"; //appKey
    private static final String PREF_KEY_APP_SECRET = "lyt.chat.appSecret";//密钥
    private static final String PREF_KEY_APP_TOKEN = "lyt.chat.token";//token
    private static final String PREF_KEY_APP_MEIZU_APPID = "lyt.chat.meizuAppId";//MEIZUappid
    private static final String PREF_KEY_APP_MEIZU_APPKEY = "lyt.chat.meizuAppkey";//Meizuappkey
    private static final String PREF_KEY_APP_XIAOMI_APPID = "lyt.chat.xiaomiAppId";//小米appid
    private static final String PREF_KEY_APP_XIAOMI_APPKEY = "lyt.chat.xiaomiAppkey";//xiaomiAppkey
    private static final String PREF_KEY_APP_PUSH_REGISTER = "lyt.chat.register";//ispush
    private static final String PREF_KEY_APPCP = "lyt.chat.appCp";//cp_id
    private static final String LYT_CHAT_MQTTINFO = "lyt.chat.mqttinfo";
    private static final String PREF_KEY_MESSAGE_URL = "lyt.chat.antMessageUrl";//messageUrl_Host
    private static final String PREF_KEY_FILE_URL = "lyt.chat.fileUploadUrl";
    private static final String LYT_CHAT_GROUP = "lyt.chat.group";
    private static final String USET_FUNCTION = "lyt.chat.user.function";
    private static final String USET_CLIENTTYPE = "lyt.chat.client.type";
    private static final String USET_RECEIVETYPE = "lyt.chat.user.receiveType";
    private static final String PREF_KEY_MQTT_PORT = "lyt.chat.port";
    private static final String PREF_KEY_MQTT_host = "lyt.chat.host";
    private static final String PREF_KEY_LOGIN_USER = "lyt.chat.loginuser";
    private static final String PREF_KEY_LOGIN_PWD = "lyt.chat.loginpwd";
    /**
     * Every preference read and write goes through this context.
     */
    private Context appContext = null;
    private String xiaomiAppId, LYTMQTT;
    private int function;
    private int clientType;
    /**
     * Null means not yet loaded, and the getters fill it from preferences on first use. The clear
     * methods set "" instead, so no reload follows.
     */
    private String lastLoginUser = null;
    private String lastLoginPwd = null;
    private boolean userGroupFlag;

    /**
     * The context is kept for the object's lifetime; nothing is read until a method is called.
     */
    public LYTChatConfigManager(Context appContext) {
        this.appContext = appContext;
    }

    void clearLastLoginPwd() {
        try {
            // The field is set before the write. If the write throws, the exception is swallowed,
            // yet callers of getLastLoginPwd in this process still see "".
            lastLoginPwd = "";
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(PREF_KEY_LOGIN_PWD, lastLoginPwd);
            editor.apply();
        } catch (Exception e) {
        }
    }

    void clearLastLoginUser() {
        try {
            lastLoginUser = "";
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(PREF_KEY_LOGIN_USER, lastLoginUser);
            editor.apply();
        } catch (Exception e) {
        }
    }

    public String getAntMessageUrl() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getString(PREF_KEY_MESSAGE_URL, "");
    }

    public String getAppSecret() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).
                getString(PREF_KEY_APP_SECRET, "");
    }

    public String getAppcp() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getString(PREF_KEY_APPCP, "");
    }

    public String getAppkey() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).
                getString(PREF_KEY_APPKEY, "");
    }

    /**
     * Defaults to 0, so an unset type cannot be told apart from a stored 0.
     */
    public int getClientType() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).
                getInt(USET_CLIENTTYPE, 0);

    }

    public int getFunction() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).
                getInt(USET_FUNCTION, 0);

    }

    String getHost() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getString(PREF_KEY_MQTT_host, "");

    }

    public LYTMQTTInfo getLYTMQTTInfo() {
        // Stays null when reading or parsing throws. The exception is printed and null is
        // returned, so callers must check for it.
        LYTMQTTInfo lytmqtt = null;
        try {
            lytmqtt = LYTGsonUtil.parseJsonWithGson(PreferenceManager
                    .getDefaultSharedPreferences(appContext).
                            getString(LYT_CHAT_MQTTINFO, ""), LYTMQTTInfo.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lytmqtt;
    }

    String getLastLoginPwd() {
        // Preferences are consulted only while the field is null. After that the cached value is
        // returned, including one set through setLastLoginPwd.
        if (this.lastLoginPwd == null) {
            this.lastLoginPwd = PreferenceManager.getDefaultSharedPreferences(appContext).getString(PREF_KEY_LOGIN_PWD, "");
        }
        return this.lastLoginPwd;
    }

    String getLastLoginUser() {
        // Same lazy load as the password. Once cached, a later change to the stored entry is not
        // seen here unless it comes through setLastLoginUser or clearLastLoginUser, which update
        // both.
        if (this.lastLoginUser == null) {
            this.lastLoginUser = PreferenceManager.getDefaultSharedPreferences(appContext).getString(PREF_KEY_LOGIN_USER, "");
        }
        return this.lastLoginUser;
    }

    public String getMeizuAppId() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).
                getString(PREF_KEY_APP_MEIZU_APPID, "");

    }

    public String getMeizuAppKey(){
        return PreferenceManager.getDefaultSharedPreferences(appContext).
                getString(PREF_KEY_APP_MEIZU_APPKEY, "");


    }

    /**
     * The port is kept as text, not as an int, so no parsing happens here.
     */
    String getPort() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getString(PREF_KEY_MQTT_PORT, "");

    }

    public int getReceiveType() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).
                getInt(USET_RECEIVETYPE, 0);

    }

    public boolean getRegister() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean(PREF_KEY_APP_PUSH_REGISTER, false);
    }

    /**
     * The concatenation yields the same key as PREF_KEY_APP_TOKEN, so this reads what setTokey
     * writes.
     */
    public String getTokey() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getString("lyt." +
                "chat.token", "");
    }

    public boolean getUserGroupFlag() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).
                getBoolean(LYT_CHAT_GROUP, false);
    }

    public String getUserId() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).
                getString(PREF_KEY_LOGIN_USER_ID, "");
    }

    /**
     * Returns null on every call; no preference is read.
     */
    public String getUserName() {
        return null;
    }

    public String getXiaomiAppId() {

        return PreferenceManager.getDefaultSharedPreferences(appContext).
                getString(PREF_KEY_APP_XIAOMI_APPID, "");

    }

    public String getXiaomiAppKey() {
        // Reads the key written by setXiaomiAppKey, or "" if it was never set.
        xiaomiAppId = PreferenceManager.getDefaultSharedPreferences(appContext).
                getString(PREF_KEY_APP_XIAOMI_APPKEY, "");
        return xiaomiAppId;

    }

    String getfileUploadUrl(String userId) {
        // Returns whatever setfileUploadUrl stored, or "" when nothing was stored.
        return PreferenceManager.getDefaultSharedPreferences(appContext).getString(PREF_KEY_FILE_URL,
                "");
    }

    public void setAntMessageUrl(String messageHost) {

        // A null host is ignored, so the earlier stored URL stays in place.
        if (messageHost != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(PREF_KEY_MESSAGE_URL, messageHost);
            editor.apply();
        }
    }

    public void setAppKey(String key) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        // There is no null check here. Under the SharedPreferences editor contract, putString with
        // null removes the entry, so getAppkey then returns "".
        editor.putString(PREF_KEY_APPKEY, key);
        editor.apply();
    }

    public void setAppSecret(String key) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Same null behaviour as setAppKey: null clears the stored secret.
        editor.putString(PREF_KEY_APP_SECRET, key);
        editor.apply();
    }

    public void setAppcp(String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREF_KEY_APPCP, key);
        editor.apply();
    }

    public void setClientType(int clientType) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Stored as an int under its own key; getClientType returns 0 until this runs.
        editor.putInt(USET_CLIENTTYPE, clientType);
        editor.apply();
    }

    public void setFunction(int function) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(USET_FUNCTION, function);
        editor.apply();
    }

    void setHost(String host) {
        // Host and port are stored as strings and read back by getHost and getPort. Null leaves
        // the earlier value.
        if (host != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(PREF_KEY_MQTT_host, host);
            editor.apply();
        }
    }

    public void setLYTMQTT(String info) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Shares LYT_CHAT_MQTTINFO with setLYTMQTTInfo, so whichever ran last wins. The raw string
        // must be JSON that LYTGsonUtil can turn into LYTMQTTInfo, or getLYTMQTTInfo may return
        // null.
        editor.putString(LYT_CHAT_MQTTINFO, info);
        editor.apply();
    }
    public void setLYTMQTTInfo(LYTMQTTInfo info) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor editor = sharedPref.edit();
            // If serialization throws, putString and apply are skipped and the previously stored
            // JSON is kept.
            editor.putString(LYT_CHAT_MQTTINFO, LYTGsonUtil.toJsonString(info));
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLastLoginPwd(String pwd) {
        // Only the field changes. Unlike setLastLoginUser, nothing is written to preferences, so a
        // new instance's getLastLoginPwd reads the stored value instead.
        if (pwd != null) {
            this.lastLoginPwd = pwd;
        }
    }

    void setLastLoginUser(String user) {
        if (user != null) {
            // Field and preferences are both updated, so the cached and stored values stay equal.
            this.lastLoginUser = user;
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(PREF_KEY_LOGIN_USER, user);
            editor.apply();
        }
    }

    public void setMeiZuAppId(String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREF_KEY_APP_MEIZU_APPID, key);
        editor.apply();

    }
    public void setMeiZuAppKey(String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREF_KEY_APP_MEIZU_APPKEY, key);
        editor.apply();

    }

    void setPort(String port) {
        // Null is ignored, as in setHost.
        if (port != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(PREF_KEY_MQTT_PORT, port);
            editor.apply();
        }
    }

    public void setReceiveType(int receiveType) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(USET_RECEIVETYPE, receiveType);
        editor.apply();
    }

    public void setRegister(boolean register) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        // getRegister returns false until this has stored a value.
        editor.putBoolean(PREF_KEY_APP_PUSH_REGISTER, register);
        editor.apply();
    }

    public void setTokey(String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREF_KEY_APP_TOKEN, key);
        editor.apply();
    }

    public void setUserGroupFlag(boolean userGroupFlag) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        // getUserGroupFlag reads this key back, or false if it was never written.
        editor.putBoolean(LYT_CHAT_GROUP, userGroupFlag);
        editor.apply();

    }

    public void setUserId(String userId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        // No null check: null removes the stored id, and getUserId then returns the empty default.
        editor.putString(PREF_KEY_LOGIN_USER_ID, userId);
        editor.apply();
    }

    public void setXiaomiAppId(String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREF_KEY_APP_XIAOMI_APPID, key);
        editor.apply();
    }

    public void setXiaomiAppKey(String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREF_KEY_APP_XIAOMI_APPKEY, key);
        editor.apply();
    }

    void setfileUploadUrl(String baseServer) {
        // Null is skipped, so the stored upload URL is kept.
        if (baseServer != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(PREF_KEY_FILE_URL, baseServer);
            editor.apply();
        }
    }
}
