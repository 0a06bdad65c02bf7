/*
 * Implements the chat configuration by forwarding almost every value to LYTChatConfigManager and
 * caching only two values locally, the user id and the MQTT info. Reads of those two check the
 * cache first and fall back to the manager, while writes update both. Setting or loading MQTT info
 * appends the current time in milliseconds to its client id and copies the first topic id into the
 * receive type. initConfig builds per-app-key folders under external storage from the current app
 * key.
 */
package com.belritor.lyt.chat.config;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.belritor.lyt.chat.bean.LYTMQTTInfo;
import com.belritor.lyt.chat.manager.LYTChatConfigManager;

import java.io.File;

public class LYTChatConfigPrivate implements LYTChatConfig {

    private final Context context;
    private LYTMQTTInfo lytmqttInfo;
    private final LYTChatConfigManager lytChatConfigManager;
    private String userId;


    public LYTChatConfigPrivate(Context context,LYTChatConfigManager lytChatConfigManager){
        this.context = context;
        this.lytChatConfigManager = lytChatConfigManager;
    }

    @Override
    public void initConfig() {
        context.getFilesDir().getAbsolutePath();
        creatFiles(getAppkey());
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
        lytChatConfigManager.setUserId(userId);
    }

    @Override
    public String getUserId() {
        // A null or empty cached id triggers a reload from the manager, and this repeats on every
        // call until a non-empty value is cached.
        if(TextUtils.isEmpty(userId)) {
            userId = lytChatConfigManager.getUserId();
        }
        return userId;
    }

    @Override
    public String getUserName() {
        return lytChatConfigManager.getUserName();
    }

    @Override
    public String getCompanyCode() {
        return lytChatConfigManager.getAppcp();
    }

    @Override
    public void setCompanyCode(String companyCode) {
        lytChatConfigManager.setAppcp(companyCode);
    }

    @Override
    public void setClientType(int types) {
        lytChatConfigManager.setClientType(types);
    }

    @Override
    public int getClientType() {
        return lytChatConfigManager.getClientType();
    }

    @Override
    public int getFunction() {
        return lytChatConfigManager.getFunction();
    }

    @Override
    public void setFunction(int function) {
        lytChatConfigManager.setFunction(function);
    }

    @Override
    public String getAppSecret() {
        return lytChatConfigManager.getAppSecret();
    }

    @Override
    public void setAppSecret(String appSecret) {
        lytChatConfigManager.setAppSecret(appSecret);
    }

    @Override
    public String getAppkey() {
        return lytChatConfigManager.getAppkey();
    }

    @Override
    public void setAppkey(String appkey) {
        lytChatConfigManager.setAppKey(appkey);
    }

    @Override
    public String getToken() {
        return lytChatConfigManager.getTokey();
    }

    @Override
    public void setToken(String token) {
        lytChatConfigManager.setTokey(token);
    }

    public void setReceiveType(int value) {
        lytChatConfigManager.setReceiveType(value);
    }

    @Override
    public void setLYTMQTT(String value) {
        // Drops the cached info so that the next getLYTMQTTInfo reloads it from the manager after
        // the new raw value is stored.
        lytmqttInfo = null;
        lytChatConfigManager.setLYTMQTT(value);
    }

    @Override
    public void setLYTMQTTInfo(LYTMQTTInfo lytmqttInfo) {
        this.lytmqttInfo = lytmqttInfo;
        // A null argument clears the cache but persists nothing, so a later get falls back to
        // whatever the manager already holds.
        if (null != lytmqttInfo) {
            // Example: client id abc at 1000 ms becomes abc1000. The id persisted below carries
            // this suffix.
            lytmqttInfo.setClientId(lytmqttInfo.getClientId() + System.currentTimeMillis());
            //保存好receiveType,用户单个功能的切换和两个功能间的切换
            //单个功能获取到的topicId的个数是1，此时值保存大于1的值
            if (null != lytmqttInfo.getTopicIds() && lytmqttInfo.getTopicIds().size() > 0) {
                // Integer.parseInt throws NumberFormatException if the first topic id is not
                // numeric. A null or empty list leaves the receive type unchanged.
                setReceiveType(Integer.parseInt(lytmqttInfo.getTopicIds().get(0)));
            }
            lytChatConfigManager.setLYTMQTTInfo(lytmqttInfo);
        }
    }

    @Override
    public LYTMQTTInfo getLYTMQTTInfo() {
        if (null == lytmqttInfo) {
            lytmqttInfo = lytChatConfigManager.getLYTMQTTInfo();
            if (null != lytmqttInfo) {
                // This runs only when the cache was empty and the manager returned info, so each
                // load adds one suffix to the loaded instance.
                lytmqttInfo.setClientId(lytmqttInfo.getClientId() + System.currentTimeMillis());
                //保存好receiveType,用户单个功能的切换和两个功能间的切换
                //单个功能获取到的topicId的个数是1，此时值保存大于1的值
                if (null != lytmqttInfo.getTopicIds() && lytmqttInfo.getTopicIds().size() > 0) {
                    setReceiveType(Integer.parseInt(lytmqttInfo.getTopicIds().get(0)));
                }
            }
        }
        return lytmqttInfo;
    }

    @Override
    public boolean getUserGroupFlag() {
        return lytChatConfigManager.getUserGroupFlag();
    }

    @Override
    public void setUserGroupFlag(boolean isUserGroup) {
        lytChatConfigManager.setUserGroupFlag(isUserGroup);
    }

    private void creatFiles(String appkey) {
        if(null == context) {
            return;
        }
        context.getFilesDir().getAbsolutePath();
        String packageName = context.getPackageName();
        File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Example: package com.example, key k and root /sdcard give
        // /sdcard/Android/data/com.example/k/lyt_log and a sibling files folder. A null key
        // becomes the path segment null.
        String path = "/Android/data/" + packageName + "/" + appkey + "/";
        // Nothing is created when external storage is missing or not writable, and the mkdirs
        // results are ignored, so failures are silent.
        if (destDir.exists() && destDir.canWrite()) {
            String logPath = destDir.getAbsolutePath() + path + "lyt_log";
            String filesPath = destDir.getAbsolutePath() + path + "files";
            File logDir = new File(logPath);
            logDir.mkdirs();
            File filesDir = new File(filesPath);
            filesDir.mkdirs();
        }


    }
}
