/*
 * Declares the SDK's server endpoints as a private Retrofit interface and exposes each one as a
 * static method that fills shared identifiers such as company code, app id, session id and visitor
 * id from SdkConfig. Each wrapper fetches the cached Service proxy through the inherited get and
 * returns an unexecuted Call for the caller to execute or enqueue. Most endpoints are form-encoded
 * POSTs, so the host interceptor also prepends appKey to their bodies, while uploadFile builds its
 * own multipart part map. SdkConfig values are read when the Call is created, not when it runs.
 */
package com.dortevo.sdk.http;

import android.webkit.MimeTypeMap;

import com.dortevo.sdk.bean.HotQuestionBean;
import com.dortevo.sdk.util.SdkConfig;
import com.dortevo.sdk.model.BaseResponseItem;
import com.dortevo.sdk.model.ChatMessage;
import com.dortevo.sdk.model.CompanyConfig;
import com.dortevo.sdk.model.CompanyInfo;
import com.dortevo.sdk.model.GetRoomIdBean;
import com.dortevo.sdk.model.LeaveMsgInfo;
import com.dortevo.sdk.model.LeaveMsgItem;
import com.dortevo.sdk.model.ResponseItem;
import com.dortevo.sdk.model.SendChatResult;
import com.dortevo.sdk.model.UpgradeInfo;
import com.dortevo.sdk.model.UploadResult;
import com.dortevo.sdk.model.Visitor;
import com.dortevo.sdk.model.WelcomeInfo;
import com.dortevo.sdk.model.socket.OnlineSessionItem;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RequestApi extends ApiClient {

    /**
     * Relative paths resolve against SdkConfig.baseUrl, or against the host set through
     * updateServerHost at send time.
     */
    private interface Service {
        @FormUrlEncoded
        @POST("core/openSdk.findHotQuestions.do")
        Call<HotQuestionBean> findHotQuestions(@Field("companyCode") String companyCode, @Field("appId") String appKey);

        @FormUrlEncoded
        @POST("core/openSdk.startSession.do")
        Call<GetRoomIdBean> getRoom(@Field("companyCode") String companyCode, @Field("visitorId") String visitorId, @Field("sessionInfo") String sessionInfo);

        @FormUrlEncoded
        @POST("core/openSdk.findOnlineSession.do")
        Call<OnlineSessionItem> findOnlineSession(@Field("companyCode") String companyCode, @Field("sessionId") String sessionId, @Field("appId") String appKey);

        @FormUrlEncoded
        @POST("core/openSdk.findSalutatories.do")
        Call<WelcomeInfo> findSalutatories(@Field("companyCode") String companyCode, @Field("appId") String appKey);

        /**
         * Each ChatMessage value becomes one form field; numbers and booleans are sent as their
         * string forms.
         */
        @FormUrlEncoded
        @POST("core/openSdk.sendChat.do")
        Call<SendChatResult> sendChat(@Field("companyCode") String companyCode, @Field("sessionId") String sessionId, @Field("itp") int itp, @Field("wds") String wds,

                                      @Field("src") String src, @Field("topicId") long topicId, @Field("isFirst") boolean isFirst, @Field("visitorId") String visitorId, @Field("state") int state,

                @Field("ip")
                        String ip, @Field("address")
                        String address, @Field("cityId")
                        String cityId, @Field("email")
                        String email, @Field("qq")
                        String qq, @Field("phone")
                        String phone, @Field("name") String name);

        /**
         * A plain GET whose String result is handled by StringConverterFactory, so it is returned
         * as raw text.
         */
        @GET("core/common.getIpAddr.do")
        Call<String> getIP();

        @FormUrlEncoded
        @POST("core/openSdk.endSession.do")
        Call<ResponseItem> endSession(@Field("companyCode") String companyCode, @Field("sessionId") String sessionId);

        @FormUrlEncoded
        @POST("core/openSdk.findCompanyConfig.do")
        Call<CompanyConfig> findCompanyConfig(@Field("companyCode") String companyCode, @Field("appId") String appKey);

        @FormUrlEncoded
        @POST("core/openSdk.findLeaveMsgSetting.do")
        Call<BaseResponseItem<LeaveMsgInfo>> getLeaveMsgInfor(@Field("companyCode") String companyCode, @Field("appId") String appKey);

        @FormUrlEncoded
        @POST("core/openSdk.leaveMessage.do")
        Call<ResponseItem> leaveMessage(@Field("companyCode") String companyCode, @Field("name") String name,//留言用户名称
                                        @Field("email") String email, @Field("reason") String reason, @Field("topicId") long topicId, @Field("content") String content, @Field("ip") String ip, @Field("phone") String phone);

        @FormUrlEncoded
        @POST("core/openSdk.evaluateSession.do")
        Call<ResponseItem> evaluateSession(@Field("companyCode") String companyCode, @Field("sessionId") String sessionId, @Field("satisfaction") int satisfaction, @Field("appId") String appKey);

        @Streaming
        @GET
        Call<ResponseBody> downloadByStreaming(@Url String fileUrl);

        @GET
        Call<ResponseBody> download(@Url String fileUrl);

        @FormUrlEncoded
        @POST("core/openSdk.upgrade.do")
        Call<UpgradeInfo> upgrade(@Field("os") int os);

        /**
         * Returns a new Visitor for this company and app; nothing here stores it in SdkConfig.
         */
        @FormUrlEncoded
        @POST("core/openSdk.createVisitorId.do")
        Call<Visitor> getVisitor(@Field("companyCode") String companyCode, @Field("appId") String appKey);

        @FormUrlEncoded
        @POST("core/openSdk.saveVisitorInfo.do")
        Call<CompanyConfig> saveVisitorInfo(@Field("companyCode") String companyCode, @Field("appId") String appKey, @Field("visitorId") String visitorId, @Field("topicId") Long topicId, @Field("topicName") String topicName);

        /**
         * Multipart, so the interceptor leaves this body unchanged and appKey travels as a part
         * built in uploadFile.
         */
        @Multipart
        @POST("core/fileUpload.upload.do")
        Call<UploadResult> uploadFile(@PartMap Map<String, RequestBody> requestBodyMap);

        @FormUrlEncoded
        @POST("core/openSdk.findCompanyInfo.do")
        Call<CompanyInfo> findCompanyInfo(@Field("companyCode") String companyCode, @Field("appId") String appKey);

        @FormUrlEncoded
        @POST("core/openSdk.transferService.do")
        Call<ResponseItem> transferService(@Field("companyCode") String companyCode,
                                           @Field("appId") String appId,
                                           @Field("sessionId") String sessionId,
                                           @Field("topicId") long topicId,
                                           @Field("qq") String qq,
                                           @Field("phone") String phone,
                                           @Field("name") String name,
                                           @Field("email") String email);

    }

    /**
     * 查询公司信息
     */
    public static Call<CompanyInfo> findCompanyInfo() {
        // get returns the same Service proxy on every call, so only the first wrapper call pays
        // for proxy creation.
        Service service = get(Service.class);
        return service.findCompanyInfo(SdkConfig.getCompanyCode(), SdkConfig.getAppId());
    }

    /**
     * 查询热点问题
     */
    public static Call<HotQuestionBean> findHotQuestions() {
        Service service = get(Service.class);
        return service.findHotQuestions(SdkConfig.getCompanyCode(), SdkConfig.getAppId());
    }

    /**
     * 发送消息sendChat
     */
    public static Call<SendChatResult> sendChat(ChatMessage msg) {
        Service service = get(Service.class);
        // Values are copied from msg as they are; Retrofit leaves a @Field out of the form when
        // its value is null.
        return service.sendChat(SdkConfig.getCompanyCode(), msg.getSessionId(), msg.getItp(),
                msg.getWds(), msg.getSrc(), msg.getTopicId(), msg.isFirst(), msg.getVisitorId(), msg.getState(),
                msg.getIp(), msg.getAddress(), msg.getCityId(), msg.getEmail(), msg.getQq(), msg.getPhone(), msg.getName());
    }

    /**
     * 获取agent 自动回复信息
     */
    public static Call<WelcomeInfo> findSalutatories() {
        Service service = get(Service.class);
        return service.findSalutatories(SdkConfig.getCompanyCode(), SdkConfig.getAppId());
    }

    /**
     * 获取ip
     */
    public static Call<String> getIP() {
        Service service = get(Service.class);
        return service.getIP();
    }

    /**
     * Looks up the session whose id SdkConfig currently holds.
     */
    public static Call<OnlineSessionItem> findOnlineSession() {
        Service service = get(Service.class);
        return service.findOnlineSession(SdkConfig.getCompanyCode(), SdkConfig.getSessionId(), SdkConfig.getAppId());
    }

    /**
     * Unlike the wrappers that read the company code from SdkConfig, this one takes company code
     * and visitor id from its arguments and sends callerInfo as the sessionInfo field.
     */
    public static Call<GetRoomIdBean> getRoomId(String fCode, String visitorId, String callerInfo) {
        Service service = get(Service.class);
        return service.getRoom(fCode, visitorId, callerInfo);
    }

    /**
     * 结束会话
     **/
    public static Call<ResponseItem> endSession() {
        Service service = get(Service.class);
        return service.endSession(SdkConfig.getCompanyCode(), SdkConfig.getSessionId());
    }

    /**
     * 评价会话
     **/
    public static Call<ResponseItem> evaluateSession(int score) {

        // score is sent unchecked as the satisfaction field.
        Service service = get(Service.class);
        return service.evaluateSession(SdkConfig.getCompanyCode(), SdkConfig.getSessionId(), score, SdkConfig.getAppId());
    }

    /**
     * 查询公司配置信息
     */
    public static Call<CompanyConfig> findCompanyConfig() {

        Service service = get(Service.class);
        return service.findCompanyConfig(SdkConfig.getCompanyCode(), SdkConfig.getAppId());
    }


    /**
     * 获取留言信息
     */
    public static Call<BaseResponseItem<LeaveMsgInfo>> getLeaveMsgInfor() {

        Service service = get(Service.class);
        return service.getLeaveMsgInfor(SdkConfig.getCompanyCode(), SdkConfig.getAppId());
    }

    /**
     * 留言
     */
    public static Call<ResponseItem> leaveMessage(LeaveMsgItem item) {

        Service service = get(Service.class);
        // The item's telephone is sent as the phone field.
        return service.leaveMessage(SdkConfig.getCompanyCode(), item.getName(), item.getEmail(), item.getReason(), item.getTopicId(), item.getContent(), item.getIp(), item.getTelephone());
    }


    /**
     * 下载
     */
    public static Call<ResponseBody> download(String fileUrl) {

        Service service = get(Service.class);
        return service.download(fileUrl);
    }


    /**
     * 下载
     */
    public static Call<ResponseBody> downloadByStreaming(String fileUrl) {

        Service service = get(Service.class);
        return service.downloadByStreaming(fileUrl);
    }

    /**
     * 升级
     */
    public static Call<UpgradeInfo> upgrade() {
        Service service = get(Service.class);
        // Sends the fixed value 2 as the os field.
        return service.upgrade(2);
    }


    /**
     * 获取游客ID（visitorId）
     */
    public static Call<Visitor> getVisitor() {
        Service service = get(Service.class);
        return service.getVisitor(SdkConfig.getCompanyCode(), SdkConfig.getAppId());
    }

    /**
     * 保存游客信息
     */
    public static Call<CompanyConfig> saveVisitorInfo(Long topicId, String customParam) {
        Service service = get(Service.class);
        // customParam is sent as the topicName field, next to the visitor id stored in SdkConfig.
        return service.saveVisitorInfo(SdkConfig.getCompanyCode(), SdkConfig.getAppId(), SdkConfig.getVisitorId(), topicId, customParam);
    }

    /**
     * Saves the visitor with topic 0 and an empty topic name.
     */
    public static Call<CompanyConfig> saveVisitorInfo() {
        Service service = get(Service.class);
        return service.saveVisitorInfo(SdkConfig.getCompanyCode(), SdkConfig.getAppId(), SdkConfig.getVisitorId(), 0L, "");
    }

    /**
     * 转接人工，话题与访客信息随请求提交
     */
    public static Call<ResponseItem> transferService(Long topicId, String qq, String phone, String name, String email) {
        Service service = get(Service.class);
        // A null topicId becomes 0 because the interface parameter is a primitive long, and
        // unboxing null would throw.
        return service.transferService(SdkConfig.getCompanyCode(), SdkConfig.getAppId(), SdkConfig.getSessionId(),
                topicId == null ? 0 : topicId, qq, phone, name, email);
    }

    /**
     * 上传文件用到
     */
    public static String getMimeType(File file) {
        String mimeType = null;

        try {
            if (file != null) {
                // For photo.jpg the extension is jpg and the lookup gives image/jpeg; an unknown
                // extension returns null and falls back below.
                String extension = MimeTypeMap.getFileExtensionFromUrl(file.toURI().toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mimeType == null) {
            mimeType = "file/*";
        }

        return mimeType;
    }

    /**
     * The file is only read from disk when the Call runs and its body is written, not when this
     * map is built.
     */
    public static Call<UploadResult> uploadFile(File file) {
        Map<String, RequestBody> map = new HashMap<>();
        try {
            // Each metadata value becomes its own text/plain part, keyed by the server's field
            // names.
            RequestBody appkey = RequestBody.create(MediaType.parse("text/plain"), SdkConfig.getAppId());
            RequestBody cmpcd = RequestBody.create(MediaType.parse("text/plain"), SdkConfig.getCompanyCode());
            RequestBody seId = RequestBody.create(MediaType.parse("text/plain"), SdkConfig.getSessionId());
            // file.getName() runs before the null check below, so a null file throws here, and the
            // catch sends an upload with an empty part map.
            RequestBody simpleName = RequestBody.create(MediaType.parse("text/plain"), file.getName());

            map.put("appKey", appkey);
            map.put("cmpcd", cmpcd);
            map.put("seId", seId);
            map.put("fileFileName", simpleName);
            // Retrofit writes each key into name="..." of the Content-Disposition header, so this
            // key yields name="file"; filename="photo.jpg" and gives the server a file name.
            if (file != null) {
                // 创建 RequestBody，用于封装 構建RequestBody
                RequestBody requestBody = RequestBody.create(MediaType.parse(getMimeType(file)), file);
                // 文件部分的key为file，并带上文件名
                map.put("file\"; filename=\"" + file.getName(), requestBody);
            }
        } catch (Exception e) {
            // Any failure here still falls through to sending whatever parts were added before it.
            e.printStackTrace();
        }

        Service service = get(Service.class);
        return service.uploadFile(map);
    }
}
