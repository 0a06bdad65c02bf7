/*
 * Lists the server calls in the shape callers use, where most methods carry only their business
 * arguments. ApiModule builds the implementation from an APIService plus a DataConfig. That
 * DataConfig can supply the user id, companyCode, appkey and the token header map, which the
 * APIService signatures also require. Request objects go in as LYTBaseBean subclasses.
 */
package com.belritor.lyt.chat.api;

import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.ValidateFileMD5DateBean;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * The messaging server's HTTP calls, as the managers make them.
 */
public interface DataStore {
    Call<String> getToken(String userId, int token);

    Call<String> getSystemCurrentTime();

    Call<String> strange(LYTBaseBean pullDomainBean);

    Call<String> getSimpleRoomInfo(String roomId, int roomType);

    /**
     * Returns the unbuffered body, which the caller reads and closes.
     */
    Call<ResponseBody> downloadByStreaming(String fileUrl);

    Call<String> addnotifications(LYTBaseBean notification);

    Call<String> modifyNotificationState(LYTBaseBean notification);

    Call<String> deleteNotification(String notificationId);

    Call<String> getNotificationFromNotificationId(String notificationId);

    Call<String> getGroupNotifications(String groupId);

    Call<String> groupList();

    Call<String> groupExit(LYTBaseBean groupIdAndIds);

    Call<String> groupOwner(LYTBaseBean groupIdAndIds);

    Call<String> groupMembers(String groupId);

    Call<String> delBlacklist(LYTBaseBean uids);

    Call<String> changeAppRunStatus(LYTBaseBean uids);

    Call<String> getStrange();

    Call<String> updatePushDeviceToken(LYTBaseBean pushbaseMapBean);

    /**
     * Both queryOfflineMsg forms and updatePush take the header map, query values and an already
     * encoded RequestBody from the caller instead of a bean.
     */
    Call<String> queryOfflineMsg(String params, Map<String, String> headers, RequestBody body);

    Call<String> queryOfflineMsg(Map<String, String> headers, String params, String date, RequestBody body);

    Call<String> setReceiveType(LYTBaseBean pullDomainBean);

    Call<String> setUserReceiveType(LYTBaseBean receiveModel);

    Call<String> mqttConfig(int receviceType);

    Call<String> updatePush(Map<String, String> headers, String time, String echostr, RequestBody body);

    <T> Call<String> createRoom(T t);

    /**
     * Also takes its header map, appId and token straight from the caller.
     */
    Call<String> getAllRoom(Map<String, String> map, String appId, String token);

    Call<String> getAllMembersInfoToRoom(String roomId);

    Call<String> findIndividRooms();

    Call<String> deleteToRoom(String roomId);

    Call<String> findUserToRooms();

    Call<String> updateRoom(LYTBaseBean pushbaseMapBean);

    Call<String> getRoamMessage(String createTime, String messageId, String size);

    Call<String> dissolveDiscussionGroup(String roomId);

    Call<String> exitChatRoom(LYTBaseBean pullDomainBean);

    Call<String> joinChatRoom(LYTBaseBean pullDomainBean);

    Call<String> joinHandleChatRoom(LYTBaseBean pullDomainBean);

    Call<String> createGroup(LYTBaseBean pullDomainBean);

    Call<String> updateGroup(LYTBaseBean pullDomainBean);

    Call<String> addMembersToRoom(LYTBaseBean pullDomainBean);

    Call<String> getMemberInfoToRoom(String roomId, String uids);

    Call<String> updateMemberToRoom(LYTBaseBean pullDomainBean);

    Call<String> deleteMembersToRoom(LYTBaseBean pullDomainBean);

    Call<String> modifyGroupSet(LYTBaseBean pullDomainBean);

    Call<String> validateFileMD5(String url, String md5);

    /**
     * Decoded into a ValidateFileMD5DateBean. The other overload takes a full check address and
     * returns raw text.
     */
    Call<ValidateFileMD5DateBean> validateFileMD5(String fileMd5, Long fileSize, String fileName, String companyCode);

    Call<String> getRoomInfoToRoom(Map<String, String> fileParams, int roomId, int uid);

    Call<String> uploadFile(String foreid, Map<String, RequestBody> fileParams);
}
