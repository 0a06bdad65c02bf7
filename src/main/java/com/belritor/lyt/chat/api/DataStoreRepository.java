/*
 * Builds each DataStore request by calling the matching APIService method. Each call gets the
 * company code, app key, user id and a parameter map read fresh from DataConfig. Bean arguments
 * become JSON bodies through Gson. Requests that carry a bean body mostly get getPostMap, and
 * query-only requests get getMap. Every public method returns its Retrofit Call unexecuted, and
 * the caller decides when to run it, for example by enqueueing it with an APICallBack. The class
 * keeps only its two final fields, and it never caches what the config returns.
 */
package com.belritor.lyt.chat.api;

import com.google.gson.Gson;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.ValidateFileMD5DateBean;

import java.util.Map;

public class DataStoreRepository implements DataStore {
    private final APIService mAPIService;
    /**
     * Values are looked up on every request, so a user id or token that changes inside the config
     * shows up in the next Call built here.
     */
    private final DataConfig mDataConfig;

    public DataStoreRepository(APIService api, DataConfig dataConfig) {
        mAPIService = api;
        mDataConfig = dataConfig;
    }

    private String getCompanyCode() {
        return mDataConfig.getCompanyCode();
    }

    private String getAppkey() {
        return mDataConfig.getAppkey();
    }

    private String getAppSecret() {
        return mDataConfig.getAppSecret();
    }

    private String getUserId() {
        return mDataConfig.getUserId();
    }

    /**
     * This map is passed as the first argument to most requests that send no JSON body. Those
     * requests pass their ids as separate arguments instead.
     */
    private Map<String, String> getMap() {
        return mDataConfig.getMap();
    }

    private Map<String, String> getPostMap() {
        return mDataConfig.getPostMap();
    }

    /**
     * Uses a new Gson on each call. A bean with roomId "r1" and a null name serialises to
     * {"roomId":"r1"}, because Gson skips null fields by default. A null value itself becomes the
     * text null.
     */
    private static <T> RequestBody getBody(T value) {
        Gson gson = new Gson();
        String data = gson.toJson(value);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
    }

    /**
     * Produces exactly the same body as getBody. Both names are used below interchangeably.
     */
    private <T> RequestBody getRequestBody(T value) {
        return getBody(value);
    }

    /**
     * Unlike most methods here, this one sends the app secret and uses the caller's userId rather
     * than the configured one, and it sends no parameter map.
     */
    @Override
    public Call<String> getToken(String userId, int token) {
        return mAPIService.getToken(getCompanyCode(), getAppkey(), getAppSecret(), userId, token);
    }

    @Override
    public Call<String> getSystemCurrentTime() {
        return mAPIService.getSystemCurrentTime(getMap(), getCompanyCode(), getAppkey());
    }

    @Override
    public Call<String> strange(LYTBaseBean pullDomainBean) {
        return mAPIService.strange(getPostMap(), getCompanyCode(), getAppkey(), getRequestBody(pullDomainBean));
    }

    @Override
    public Call<String> getSimpleRoomInfo(String roomId, int roomType) {
        return mAPIService.getSimpleRoomInfo(getMap(), getCompanyCode(), getAppkey(), roomId, roomType);
    }

    @Override
    public Call<ResponseBody> downloadByStreaming(String fileUrl) {
        return mAPIService.downloadByStreaming(fileUrl);
    }

    @Override
    public Call<String> addnotifications(LYTBaseBean notification) {
        return mAPIService.addnotifications(getPostMap(), getCompanyCode(), getAppkey(), getBody(notification));
    }

    @Override
    public Call<String> modifyNotificationState(LYTBaseBean notification) {
        return mAPIService.modifyNotificationState(getPostMap(), getCompanyCode(), getAppkey(), getBody(notification));
    }

    @Override
    public Call<String> deleteNotification(String notificationId) {
        return mAPIService.deleteNotification(getMap(), getCompanyCode(), getAppkey(), getUserId(), notificationId);
    }

    @Override
    public Call<String> getNotificationFromNotificationId(String notificationId) {
        return mAPIService.getNotificationFromNotificationId(getMap(), getCompanyCode(), getAppkey(), notificationId);
    }

    @Override
    public Call<String> getGroupNotifications(String groupId) {
        return mAPIService.getGroupNotifications(getMap(), getCompanyCode(), getAppkey(), getUserId(), groupId);
    }

    @Override
    public Call<String> groupList() {
        return mAPIService.groupList(getMap(), getCompanyCode(), getAppkey(), getUserId());
    }

    @Override
    public Call<String> groupExit(LYTBaseBean groupIdAndIds) {
        return mAPIService.groupExit(getPostMap(), getCompanyCode(), getAppkey(), getBody(groupIdAndIds));
    }

    @Override
    public Call<String> groupOwner(LYTBaseBean groupIdAndIds) {
        return mAPIService.groupOwner(getPostMap(), getCompanyCode(), getAppkey(), getBody(groupIdAndIds));
    }

    @Override
    public Call<String> groupMembers(String groupId) {
        return mAPIService.groupMembers(getMap(), getCompanyCode(), getAppkey(), getUserId(), groupId);
    }

    @Override
    public Call<String> delBlacklist(LYTBaseBean uids) {
        return mAPIService.delBlacklist(getMap(), getCompanyCode(), getAppkey(), getRequestBody(uids));
    }

    @Override
    public Call<String> changeAppRunStatus(LYTBaseBean uids) {
        return mAPIService.changeAppRunStatus(getPostMap(), getCompanyCode(), getAppkey(), getRequestBody(uids));
    }

    @Override
    public Call<String> getStrange() {
        return mAPIService.getStrange(getMap(), getCompanyCode(), getAppkey(), getUserId());
    }

    @Override
    public Call<String> updatePushDeviceToken(LYTBaseBean pushbaseMapBean) {
        return mAPIService.updatePushDeviceToken(getPostMap(), getCompanyCode(), getAppkey(), getBody(pushbaseMapBean));
    }

    @Override
    public Call<String> queryOfflineMsg(String params, Map<String, String> headers, RequestBody body) {
        return mAPIService.queryOfflineMsg(params, headers, body);
    }

    @Override
    public Call<String> queryOfflineMsg(Map<String, String> headers, String params, String date, RequestBody body) {
        return mAPIService.queryOfflineMsg(headers, params, date, body);
    }

    @Override
    public Call<String> setReceiveType(LYTBaseBean pullDomainBean) {
        return mAPIService.receiveType(getPostMap(), getCompanyCode(), getAppkey(), getBody(pullDomainBean));
    }

    @Override
    public Call<String> setUserReceiveType(LYTBaseBean receiveModel) {
        return mAPIService.userReceiveType(getPostMap(), getCompanyCode(), getAppkey(), getRequestBody(receiveModel));
    }

    @Override
    public Call<String> mqttConfig(int receviceType) {
        return mAPIService.mqttConfig(getMap(), getCompanyCode(), getAppkey(), receviceType);
    }

    @Override
    public Call<String> updatePush(Map<String, String> headers, String time, String echostr, RequestBody body) {
        return mAPIService.updatePush(headers, time, echostr, body);
    }

    @Override
    public <T> Call<String> createRoom(T t) {
        return mAPIService.createRoom(getPostMap(), getCompanyCode(), getAppkey(), getRequestBody(t));
    }

    @Override
    public Call<String> getAllRoom(Map<String, String> map, String appId, String token) {
        return mAPIService.getAllRoom(map, appId, token);
    }

    @Override
    public Call<String> getAllMembersInfoToRoom(String roomId) {
        return mAPIService.getAllMembersInfoToRoom(getMap(), getCompanyCode(), getAppkey(), roomId);
    }

    @Override
    public Call<String> findIndividRooms() {
        return mAPIService.findIndividRooms(getMap(), getCompanyCode(), getAppkey(), getUserId());
    }

    @Override
    public Call<String> deleteToRoom(String roomId) {
        return mAPIService.deleteToRoom(getMap(), getCompanyCode(), getAppkey(), roomId, getUserId());
    }

    @Override
    public Call<String> findUserToRooms() {
        return mAPIService.findUserToRooms(getMap(), getCompanyCode(), getAppkey(), getUserId());
    }

    @Override
    public Call<String> updateRoom(LYTBaseBean pushbaseMapBean) {
        return mAPIService.updateRoom(getPostMap(), getCompanyCode(), getAppkey(), getBody(pushbaseMapBean));
    }

    @Override
    public Call<String> getRoamMessage(String createTime, String messageId, String size) {
        return mAPIService.getRoamMessage(getMap(), getCompanyCode(), getAppkey(), getUserId(), createTime, messageId, size);
    }

    @Override
    public Call<String> dissolveDiscussionGroup(String roomId) {
        return mAPIService.dissolveDiscussionGroup(getMap(), getCompanyCode(), getAppkey(), roomId, getUserId());
    }

    @Override
    public Call<String> exitChatRoom(LYTBaseBean pullDomainBean) {
        return mAPIService.exitChatRoom(getPostMap(), getCompanyCode(), getAppkey(), getBody(pullDomainBean));
    }

    @Override
    public Call<String> joinChatRoom(LYTBaseBean pullDomainBean) {
        return mAPIService.joinChatRoom(getPostMap(), getCompanyCode(), getAppkey(), getBody(pullDomainBean));
    }

    @Override
    public Call<String> joinHandleChatRoom(LYTBaseBean pullDomainBean) {
        return mAPIService.joinHandleChatRoom(getPostMap(), getCompanyCode(), getAppkey(), getBody(pullDomainBean));
    }

    @Override
    public Call<String> createGroup(LYTBaseBean pullDomainBean) {
        return mAPIService.createGroup(getPostMap(), getCompanyCode(), getAppkey(), getBody(pullDomainBean));
    }

    @Override
    public Call<String> updateGroup(LYTBaseBean pullDomainBean) {
        return mAPIService.updateGroup(getPostMap(), getCompanyCode(), getAppkey(), getBody(pullDomainBean));
    }

    @Override
    public Call<String> addMembersToRoom(LYTBaseBean pullDomainBean) {
        return mAPIService.addMembersToRoom(getPostMap(), getCompanyCode(), getAppkey(), getBody(pullDomainBean));
    }

    @Override
    public Call<String> getMemberInfoToRoom(String roomId, String uids) {
        return mAPIService.getMemberInfoToRoom(getMap(), roomId, uids);
    }

    @Override
    public Call<String> updateMemberToRoom(LYTBaseBean pullDomainBean) {
        return mAPIService.updateMemberToRoom(getPostMap(), getCompanyCode(), getAppkey(), getBody(pullDomainBean));
    }

    @Override
    public Call<String> deleteMembersToRoom(LYTBaseBean pullDomainBean) {
        return mAPIService.deleteMembersToRoom(getPostMap(), getCompanyCode(), getAppkey(), getBody(pullDomainBean));
    }

    @Override
    public Call<String> modifyGroupSet(LYTBaseBean pullDomainBean) {
        return mAPIService.modifyGroupSet(getPostMap(), getCompanyCode(), getAppkey(), getBody(pullDomainBean));
    }

    @Override
    public Call<String> validateFileMD5(String fileMd5, String companyCode) {
        return mAPIService.validateFileMD5(getMap(), fileMd5, companyCode);
    }

    @Override
    public Call<ValidateFileMD5DateBean> validateFileMD5(String fileMd5, Long fileSize, String fileName, String companyCode) {
        return mAPIService.validateFileMD5(fileMd5, fileSize, fileName, companyCode);
    }

    @Override
    public Call<String> getRoomInfoToRoom(Map<String, String> fileParams, int roomId, int uid) {
        return null;
    }

    @Override
    public Call<String> uploadFile(String foreid, Map<String, RequestBody> fileParams) {
        return mAPIService.uploadFile(foreid, fileParams);
    }
}
