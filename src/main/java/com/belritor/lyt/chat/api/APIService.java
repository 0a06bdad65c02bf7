/*
 * Declares the Retrofit calls, which do nothing until ApiModule.setAPI turns the interface into a
 * live client bound to one base URL. Calls typed Call<String> hand back the raw reply text,
 * because ApiModule registers the scalars converter before Gson. Of the other calls,
 * validateFileMD5Info is decoded by Gson into a bean and the download gets the raw body. Most
 * calls take a header map, which Retrofit sends as request headers and rejects when it is null.
 * ApiModule's DataConfig builds these maps and adds a token header only once a token exists.
 */
package com.belritor.lyt.chat.api;

import com.belritor.lyt.chat.bean.ValidateFileMD5DateBean;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The messaging server's HTTP API: each call is served at im/<method name> of the base URL, with
 * its arguments as query parameters and, for POST, the request bean as a JSON body. Replies are
 * JSON text ({errorCode, errorMsg, data}, or a bare array for getAllMembersInfoToRoom).
 */
public interface APIService {

    /**
     * Takes no header map, so no token header goes out. Every argument rides in the query string,
     * and the int type is sent as decimal text, so 1 becomes type=1.
     */
    @GET("im/getToken")
    Call<String> getToken(@Query("companyCode") String companyCode, @Query("appkey") String appkey, @Query("appSecret") String appSecret, @Query("userId") String userId, @Query("type") int type);

    @GET("im/getSystemCurrentTime")
    Call<String> getSystemCurrentTime(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey);

    @POST("im/strange")
    Call<String> strange(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    /**
     * roomType goes out as decimal text beside roomId.
     */
    @GET("im/getSimpleRoomInfo")
    Call<String> getSimpleRoomInfo(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Query("roomId") String roomId, @Query("roomType") int roomType);

    @Streaming
    @GET
    Call<ResponseBody> downloadByStreaming(@Url String fileUrl);

    @POST("im/addnotifications")
    Call<String> addnotifications(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    @POST("im/modifyNotificationState")
    Call<String> modifyNotificationState(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    @GET("im/deleteNotification")
    Call<String> deleteNotification(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Query("userId") String userId, @Query("notificationId") String notificationId);

    @GET("im/getNotificationFromNotificationId")
    Call<String> getNotificationFromNotificationId(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Query("notificationId") String notificationId);

    @GET("im/getGroupNotifications")
    Call<String> getGroupNotifications(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Query("userId") String userId, @Query("groupId") String groupId);

    @GET("im/groupList")
    Call<String> groupList(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Query("userId") String userId);

    @POST("im/groupExit")
    Call<String> groupExit(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    @POST("im/groupOwner")
    Call<String> groupOwner(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    @GET("im/groupMembers")
    Call<String> groupMembers(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Query("userId") String userId, @Query("groupId") String groupId);

    @POST("im/delBlacklist")
    Call<String> delBlacklist(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    @POST("im/changeAppRunStatus")
    Call<String> changeAppRunStatus(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    @GET("im/getStrange")
    Call<String> getStrange(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Query("userId") String userId);

    @POST("im/updatePushDeviceToken")
    Call<String> updatePushDeviceToken(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    /**
     * This overload takes the query value before the headers. Retrofit binds arguments by
     * annotation, not position, so the order matters only to callers.
     */
    @POST("im/queryOfflineMsg")
    Call<String> queryOfflineMsg(@Query("params") String params, @HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * Posts to the same path as the overload above and adds a date query. Java tells the two apart
     * by their different parameter lists.
     */
    @POST("im/queryOfflineMsg")
    Call<String> queryOfflineMsg(@HeaderMap Map<String, String> headers, @Query("params") String params, @Query("date") String date, @Body RequestBody body);

    @POST("im/receiveType")
    Call<String> receiveType(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    @POST("im/userReceiveType")
    Call<String> userReceiveType(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    /**
     * receiveType is an int query value here, while the receiveType endpoint above takes a JSON
     * body.
     */
    @GET("im/mqttConfig")
    Call<String> mqttConfig(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Query("receiveType") int receiveType);

    @POST("im/updatePush")
    Call<String> updatePush(@HeaderMap Map<String, String> headers, @Query("time") String time, @Query("echostr") String echostr, @Body RequestBody body);

    @POST("im/createRoom")
    Call<String> createRoom(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    /**
     * Sends appId and token as query values instead of companyCode and appkey, so the token
     * appears in the URL.
     */
    @GET("im/getAllRoom")
    Call<String> getAllRoom(@HeaderMap Map<String, String> map, @Query("appId") String appId, @Query("token") String token);

    @GET("im/getAllMembersInfoToRoom")
    Call<String> getAllMembersInfoToRoom(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Query("roomId") String roomId);

    @GET("im/findIndividRooms")
    Call<String> findIndividRooms(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Query("userId") String userId);

    @GET("im/deleteToRoom")
    Call<String> deleteToRoom(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Query("roomId") String roomId, @Query("userId") String userId);

    @GET("im/findUserToRooms")
    Call<String> findUserToRooms(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Query("userId") String userId);

    @POST("im/updateRoom")
    Call<String> updateRoom(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    /**
     * All three values are strings, so size goes out exactly as the caller formats it: "20" gives
     * size=20.
     */
    @GET("im/getRoamMessage")
    Call<String> getRoamMessage(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Query("userId") String userId, @Query("createTime") String createTime, @Query("messageId") String messageId, @Query("size") String size);

    @GET("im/dissolveDiscussionGroup")
    Call<String> dissolveDiscussionGroup(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Query("groupId") String groupId, @Query("userId") String userId);

    @POST("im/exitChatRoom")
    Call<String> exitChatRoom(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    @POST("im/joinChatRoom")
    Call<String> joinChatRoom(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    @POST("im/joinHandleChatRoom")
    Call<String> joinHandleChatRoom(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    @POST("im/createGroup")
    Call<String> createGroup(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    @POST("im/updateGroup")
    Call<String> updateGroup(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    @POST("im/addMembersToRoom")
    Call<String> addMembersToRoom(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    /**
     * Carries no companyCode or appkey. uids is a single string, so several ids must already be
     * joined by the caller.
     */
    @GET("im/getMemberInfoToRoom")
    Call<String> getMemberInfoToRoom(@HeaderMap Map<String, String> map, @Query("roomId") String roomId, @Query("uids") String uids);

    @POST("im/updateMemberToRoom")
    Call<String> updateMemberToRoom(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    @POST("im/deleteMembersToRoom")
    Call<String> deleteMembersToRoom(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    @POST("im/modifyGroupSet")
    Call<String> modifyGroupSet(@HeaderMap Map<String, String> map, @Query("companyCode") String companyCode, @Query("appkey") String appkey, @Body RequestBody body);

    @GET
    Call<String> validateFileMD5(@HeaderMap Map<String, String> map, @Url String url, @Query("md5") String md5);

    /**
     * The scalars converter does not handle ValidateFileMD5DateBean, so the Gson converter parses
     * the reply. This call sends no header map, and a null fileSize is left out of the query.
     */
    @GET("im/validateFileMD5Info")
    Call<ValidateFileMD5DateBean> validateFileMD5(@Query("fileMd5") String fileMd5, @Query("fileSize") Long fileSize, @Query("fileName") String fileName, @Query("companyCode") String companyCode);

    @Multipart
    @POST
    Call<String> uploadFile(@Url String url, @PartMap Map<String, RequestBody> fileParams);
}
