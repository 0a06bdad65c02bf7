package com.dortevo.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.dortevo.sdk.chatview.state.ChatViewManager;
import com.dortevo.sdk.model.CompanyConfig;
import com.dortevo.sdk.model.CompanyInfo;
import com.dortevo.sdk.model.UserExtraInfo;

import java.io.File;

/**
 * The SDK's global state. The visitor id and the room id (the session id, seId) are kept in
 * SharedPreferences so that a new process resumes the session; the rest lives in this process.
 */
public final class SdkConfig {
    private static final String PREFS_VISITOR_ID = "prefs_visitor_id";
    private static final String PREFS_ROOM_ID = "prefs_roomId";

    /** The server's base URL, ending with "/"; ChatSdkRequest.setServerUrl sets it. */
    public static String baseUrl;
    public static String secondaryUrl;
    public static boolean debugMode;
    /** Set when the session has ended; the list then ignores resend taps. */
    public static boolean sessionEnded;
    /** While set, taps on links inside messages do nothing. */
    public static boolean disabled;

    private static String appKey, companyCode, visitorName, csName, evaluateState, inviteChatIndex;
    private static boolean needUpgrade, inSession;
    private static long csId;
    private static int queue = -1;
    /** The process that initialised the messaging SDK; none yet. */
    private static int initPid = -1;
    private static String mqttRoom;
    private static CompanyConfig companyConfig;
    private static CompanyInfo.Company company;
    private static UserExtraInfo userExtraInfo = new UserExtraInfo();

    private static Context context() {
        return ChatViewManager.getInstance().getContext();
    }

    public static void setAppKey(String key) { appKey = key; }
    /** The host's app key, sent as appId and appKey. */
    public static String getAppId() { return appKey; }
    public static void setCompanyCode(String code) { companyCode = code; }
    public static String getCompanyCode() { return companyCode; }
    /** Sent as the companyCode of startSession. */
    public static String getCompanyId() { return companyCode; }
    public static void setNeedUpgradeService(boolean need) { needUpgrade = need; }
    public static boolean needCheckUpgrade() { return needUpgrade; }

    public static void setCompanyConfig(CompanyConfig config) { companyConfig = config; }
    public static void setCompany(CompanyInfo.Company c) { company = c; }

    /** The company's name once known, else the given default. */
    public static String getTitle(String defaultTitle) {
        return company != null && !TextUtils.isEmpty(company.getCompanyName()) ? company.getCompanyName().trim() : defaultTitle;
    }

    public static void setVisitorId(String id) { SpUtils.putString(context(), PREFS_VISITOR_ID, id); }
    public static String getVisitorId() { return SpUtils.getString(context(), PREFS_VISITOR_ID); }
    /** The visitor is the SDK's user in the messaging SDK and in the room. */
    public static String getUserId() { return getVisitorId(); }
    public static void setVisitorName(String name) { visitorName = name; }
    public static String getVisitorName() { return visitorName; }
    public static void setUserName(String name) { visitorName = name; }

    public static void setRoomId(String roomId) { SpUtils.putString(context(), PREFS_ROOM_ID, roomId); }
    public static String getRoomId() { return SpUtils.getString(context(), PREFS_ROOM_ID); }
    public static String getSessionId() { return getRoomId(); }
    public static boolean hasSessionId() { return !TextUtils.isEmpty(getRoomId()); }
    public static boolean hasRoom() { return hasSessionId(); }

    /** Only forgetting the room is meaningful; a room is had by storing its id. */
    public static void setHasRoom(boolean has) {
        if (!has) {
            resetRoom();
        }
    }

    public static void setMqttRoom(String room) { mqttRoom = room; }
    public static String getMqttRoom() { return mqttRoom; }
    public static void setInitPid(int pid) { initPid = pid; }
    public static int getInitPid() { return initPid; }

    public static void setAgentId(long id) { csId = id; }
    /** -1 while a robot serves. */
    public static long getCsId() { return csId; }
    public static void setAgentName(String name) { csName = name; }
    public static void setCsName(String name) { csName = name; }
    public static String getCsName() { return csName; }
    public static void setQueuePosition(int position) { queue = position; }
    public static int getQueue() { return queue; }
    public static void setEvaluateState(String state) { evaluateState = state; }
    public static String getEvaluateState() { return evaluateState; }
    public static void setInviteChatIndex(String chatIndex) { inviteChatIndex = chatIndex; }
    /** The evaluation invitation that a visitor's evaluation answers. */
    public static String getSource() { return inviteChatIndex; }
    public static void setInSession(boolean in) { inSession = in; }

    /** Transfer to a human is offered while a robot serves. */
    public static boolean isTransferEnabled() { return csId == -1; }
    public static boolean isTransferred() { return csId > 0; }

    public static UserExtraInfo getUserExtraInfo() { return userExtraInfo; }
    /** The current session's form data, which holds its topic. */
    public static UserExtraInfo getCurrentSession() { return userExtraInfo; }

    /** Where a downloaded file for the url is kept; the same url always maps to the same file. */
    public static File getDownloadFile(Context ctx, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String name = HashUtil.hash(url);
        String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
        return new File(dir(ctx, "chat_download"), TextUtils.isEmpty(ext) ? name : name + "." + ext);
    }

    public static File getTempFile(Context ctx, String url) {
        return new File(dir(ctx, "chat_download"), HashUtil.hash(url) + ".tmp");
    }

    public static File getImageDir(Context ctx) {
        return dir(ctx, "chat_image");
    }

    private static File dir(Context ctx, String name) {
        File dir = new File(ctx.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }

    public static void clearCache(Context ctx) {
        for (String name : new String[]{"chat_download", "chat_image"}) {
            File[] files = dir(ctx, name).listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    /** Forgets the stored room, for instance when the server no longer has it. */
    public static void resetRoom() {
        SpUtils.remove(context(), PREFS_ROOM_ID);
    }

    /** The session is over: the room, its agent and its queue place are forgotten. */
    public static void resetSession() {
        resetRoom();
        csName = null;
        csId = 0;
        queue = -1;
    }

    /** Before a new chat screen: the ended state and the evaluation are cleared. */
    public static void clearSession() {
        sessionEnded = false;
        evaluateState = "";
        csName = null;
        queue = -1;
    }
}
