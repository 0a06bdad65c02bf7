/*
 * Gathers a visitor's contact details and sends the visitor on to ChatActivity,
 * NewLeaveMsgActivity or the filled-in form. onCreate may first offer an upgrade, then calls
 * routeToChatOrLoad. That either opens chat at once or runs a chain of requests: company info,
 * then fetchVisitorId, then registerVisitor, then company config, LYTClient setup and an
 * online-session lookup, ending in routeByConfig. routeByConfig either leaves the screen or calls
 * applyConfig, which builds the topic spinner, shows the fields and fills requiredFields. The
 * submit button reloads company config and runs submitVisitorInfo, which checks the fields and
 * then transfers to a human agent, saves the visitor or opens leave-message. The fields
 * companyConfig, fromTransferService and requiredFields, plus the static SdkConfig, carry state
 * between these steps; DownloadTask fetches and installs the upgrade package on a background
 * thread.
 */
package com.dortevo.sdk.compts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.listener.LYTLoginListener;
import com.dortevo.sdk.R;
import com.dortevo.sdk.base.BaseActivity;
import com.dortevo.sdk.chatlist.TopicAdapter;
import com.dortevo.sdk.chatview.state.ChatViewManager;
import com.dortevo.sdk.util.EmailValidator;
import com.dortevo.sdk.util.LogUtil;
import com.dortevo.sdk.util.SdkConfig;
import com.dortevo.sdk.util.SpUtils;
import com.dortevo.sdk.util.ToastUtil;
import com.dortevo.sdk.http.ApiCallback;
import com.dortevo.sdk.http.RequestApi;
import com.dortevo.sdk.model.CompanyConfig;
import com.dortevo.sdk.model.CompanyInfo;
import com.dortevo.sdk.model.ResponseItem;
import com.dortevo.sdk.model.UpgradeInfo;
import com.dortevo.sdk.model.UserExtraInfo;
import com.dortevo.sdk.model.Visitor;
import com.dortevo.sdk.model.event.HideLoadingEvent;
import com.dortevo.sdk.model.socket.OnlineSessionItem;
import com.dortevo.sdk.chatview.utils.ViewSizeUtils;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfoSubmitActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Inputs whose text submitVisitorInfo copies onto the visitor object and checks.
     */
    EditText emailInput, nameInput, mobileInput, qqInput;
    LinearLayout rootLayout;
    /**
     * Row containers that applyConfig shows or hides one by one, based on the visitor config.
     */
    ViewGroup topicLayout, nameLayout, mobileLayout, emailLayout, qqLayout;
    AppCompatSpinner topicSpinner;
    Button backButton, submitButton;
    /**
     * Last company config loaded, set by the submit callback and by registerVisitor; routeByConfig
     * reads its service count, topics and visitor config from this field, not from its parameter.
     */
    CompanyConfig companyConfig;

    /**
     * 是否来自转接客服的标志。
     */
    boolean fromTransferService;
    /**
     * Its measured width sets the topic spinner's drop-down width in applyConfig, so it must be
     * laid out before applyConfig runs to get a non-zero value.
     */
    LinearLayout topicContainer;
    /**
     * The star views mark required fields; applyConfig makes a star visible only when that field
     * is both shown and required.
     */
    TextView welcomeText, nameStar, emailStar, mobileStar, qqStar;

    /**
     * Keys are input view ids and only the presence of a key matters, since every value put is
     * true. applyConfig only adds entries and nothing here removes them, so calling applyConfig
     * again keeps earlier required flags.
     */
    final HashMap<Integer, Boolean> requiredFields = new HashMap<>();

    static final String TAG = InfoSubmitActivity.class.getSimpleName();

    /**
     * Binds every widget field by id; any method that touches those fields depends on this having
     * run.
     */
    @Override
    protected final void initViews() {
        welcomeText = (TextView) findViewById(R.id.welComeText);
        emailInput = (EditText) findViewById(R.id.et_email);
        nameInput = (EditText) findViewById(R.id.et_name);
        mobileInput = (EditText) findViewById(R.id.et_mobile);
        qqInput = (EditText) findViewById(R.id.et_qq);
        nameStar = (TextView)findViewById(R.id.tv_star_name);
        qqStar = (TextView)findViewById(R.id.tv_star_qq);
        emailStar = (TextView)findViewById(R.id.tv_star_email);
        mobileStar = (TextView)findViewById(R.id.tv_star_mobile);
        rootLayout = (LinearLayout) findViewById(R.id.layout_root);
        topicLayout = (ViewGroup) findViewById(R.id.layout_topic);
        nameLayout = (ViewGroup) findViewById(R.id.layout_name);
        emailLayout = (ViewGroup) findViewById(R.id.layout_email);
        mobileLayout = (ViewGroup) findViewById(R.id.layout_mobile);
        qqLayout = (ViewGroup) findViewById(R.id.layout_qq);
        topicSpinner = (AppCompatSpinner) findViewById(R.id.spinner_topics);
        topicContainer = (LinearLayout) findViewById(R.id.ll_topic);
        backButton = (Button) findViewById(R.id.btn_back);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected final void initData() {
        // Both buttons go to onClick, which tells them apart by view id.
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            // A visitor who arrived from a transfer request is sent back to ChatActivity rather
            // than just dropped from this screen.
            if (fromTransferService) {
                startPage(ChatActivity.class);
            }
            finish();
        } else if (id == R.id.btn_submit) {
            // Company config is fetched again on submit, so the service count and topics used to
            // check and route the form are current, not the ones from the first load.
            showLoading();
            RequestApi.findCompanyConfig().enqueue(new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    CompanyConfig data = (CompanyConfig) result;
                    // Only a successful config is stored and acted on; for a null or unsuccessful
                    // body nothing is submitted and only onFinish runs.
                    if(data != null && data.isSuccess()) {
                        SdkConfig.setCompanyConfig(data);
                        companyConfig = data;
                        submitVisitorInfo(companyConfig);
                    }
                }

                @Override
                public void onError(int code, Throwable error) {
                    ToastUtil.show(InfoSubmitActivity.this, getString(R.string.request_failure));
                }

                @Override
                public void onFinish() {
                    // Closes the loading indicator opened before the request.
                    hideLoading();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides any loading indicator still showing from a pending request when the activity is
        // destroyed.
        hideLoading();
    }

    /**
     * 根据公司配置决定进入ChatActivity、NewLeaveMsgActivity，或者展示信息填写表单
     */
    private void routeByConfig(final CompanyConfig config) {
        // The MQTT room is reset before the room checks. The branches form a table on hasRoom and
        // fromTransferService. With a room and no transfer, chat opens at once. With a room and a
        // transfer, or with no room and no transfer, zero agents leads to leave-message, no topics
        // plus isShow of "1" or empty leads to chat, and anything else shows the form. With no
        // room and a transfer, the form is always shown.
        SdkConfig.setMqttRoom("");
        if (SdkConfig.hasRoom() && !fromTransferService) {
            //已经有房间号,直接跳转到ChatActivity
            startPage(ChatActivity.class);
            finish();
        } else if (SdkConfig.hasRoom() && fromTransferService) {
            //已经有房间号,跳转到ChatActivity或者NewLeaveMsgActivity
            if (companyConfig.getServiceTotal() == 0) {
                // With zero agents in total, the transfer request cannot reach anyone, so
                // leave-message opens and still carries the transfer flag.
                Bundle extras = new Bundle();
                extras.putBoolean("KEY_FROM_TRAFFER_SERVICE", fromTransferService);
                startPageWithExtras(NewLeaveMsgActivity.class, extras);
                finish();
            } else if (companyConfig.getTopics().size() == 0
                    && ("1".equals(companyConfig.getVisitorConfig().getIsShow()) || TextUtils.isEmpty(companyConfig.getVisitorConfig().getIsShow()))) {
                // With no topics to choose from and isShow of "1" or empty, the form is skipped
                // and chat opens directly.
                startPage(ChatActivity.class);
                finish();
            } else {
                // Otherwise the form is built from the config and the activity stays open for
                // input.
                applyConfig(config);
            }
        } else if (!SdkConfig.hasRoom() && !fromTransferService) {
            // First-time visitor with no room and no agents online: leave-message opens without
            // the transfer extra.
            if (companyConfig.getServiceTotal() == 0) {
                startPage(NewLeaveMsgActivity.class);
                finish();
            } else {
                // Prints the topic count, isShow and service total to standard output for
                // debugging.
                System.out.println("试一试    "+companyConfig.getTopics().size()+"   "+companyConfig.getVisitorConfig().getIsShow()+companyConfig.getServiceTotal());
                if (companyConfig.getTopics().size() == 0 &&
                        (("1".equals(companyConfig.getVisitorConfig().getIsShow()) ||
                                TextUtils.isEmpty(companyConfig.getVisitorConfig().getIsShow())))) {
                    startPage(ChatActivity.class);
                    finish();
                } else {
                    applyConfig(config);
                }
            }
        }else {
            // Reached only when there is no room and the visitor came from a transfer; the form is
            // always shown here.
            applyConfig(config);
        }
    }


    /***
     * 校验访客填写的信息并提交
     * 没有客服时进入留言页面
     */
    private void submitVisitorInfo(CompanyConfig config) {
        /**
         * 开始验证并提交数据
         */
        final UserExtraInfo visitor = SdkConfig.getUserExtraInfo();
        // All four texts are copied onto the visitor object before any check. The transfer request
        // below reads them back through SdkConfig.getUserExtraInfo().
        visitor.setEmail(emailInput.getText().toString());
        visitor.setPhone(mobileInput.getText().toString());
        visitor.setQq(qqInput.getText().toString());
        visitor.setName(nameInput.getText().toString());

        //判断当前客服数量
        if (config.getServiceTotal() == 0) {
            //无客服在线直接留言
            Bundle extras = new Bundle();
            // When no agent is online, none of the fields are checked; the visitor goes straight
            // to leave-message and keeps the transfer flag.
            extras.putBoolean("KEY_FROM_TRAFFER_SERVICE", fromTransferService);
            startPageWithExtras(NewLeaveMsgActivity.class, extras);
            finish();
        } else {
            // May be null when the spinner has no adapter or no items, for example before
            // applyConfig has run; then no topic id is set.
            CompanyConfig.Topic currTopic = (CompanyConfig.Topic) topicSpinner.getSelectedItem();
            if (currTopic != null) {
                visitor.setTopicId(currTopic.getTopicId());
            }
            //判断选择的type类型选项的内容，是否存在不合法内容
            if(requiredFields.containsKey(R.id.et_name)) {
                // Name is checked only when required, and only for emptiness; it has no format
                // rule.
                if(TextUtils.isEmpty(visitor.getName())) {
                    nameInput.setError("姓名不能为空");
                    nameInput.requestFocus();
                    return ;
                }
            }
            // Empty email fails only when required. Any non-empty email must pass EmailValidator,
            // even when the field is optional.
            if (TextUtils.isEmpty(visitor.getEmail())) {
                if(requiredFields.containsKey(R.id.et_email)) {
                    emailInput.setError("邮箱不能为空");
                    emailInput.requestFocus();
                    return ;
                }
            }else if(!EmailValidator.isEmail(visitor.getEmail())) {
                emailInput.setError("请输入正确的邮箱");
                emailInput.requestFocus();
                return ;
            }
            // Phone pattern: exactly 11 digits, a leading 1, then a digit from 3 to 9. Example:
            // "13812345678" passes, "12812345678" fails on the second digit, and "1381234567"
            // fails with only 10 digits.
            if (TextUtils.isEmpty(visitor.getPhone())) {
                if(requiredFields.containsKey(R.id.et_mobile)) {
                    mobileInput.setError("手机不能为空");
                    mobileInput.requestFocus();
                    return ;
                }
            }else if(!visitor.getPhone().matches("^1[3-9]\\d{9}$")) {
                mobileInput.setError("请输入正确的手机号");
                mobileInput.requestFocus();
                return ;
            }
            // Qq is checked by length alone, 4 to 12 characters inclusive, with no digit check.
            // Example: "123" fails, "12345" passes, and a 13-character value fails.
            if (TextUtils.isEmpty(visitor.getQq())) {
                if(requiredFields.containsKey(R.id.et_qq)) {
                    qqInput.setError("QQ号不能为空");
                    qqInput.requestFocus();
                    return ;
                }
            }else if(visitor.getQq().length() < 4 || visitor.getQq().length() >12) {
                qqInput.setError("请输入4到12位QQ号");
                qqInput.requestFocus();
                return ;
            }
            // A chosen topic with no agents sends the visitor to leave-message with both the
            // transfer flag and that topic id.
            if (currTopic != null && currTopic.getServiceNum() == 0) {//判断没有客服
                //当前没有客服,进入留言
                Bundle extras = new Bundle();
                extras.putBoolean("KEY_FROM_TRAFFER_SERVICE", fromTransferService);
                extras.putLong("KEY_TOPIC_ID", currTopic.getTopicId());
                startPageWithExtras(NewLeaveMsgActivity.class, extras);
                finish();
            } else {
                // Clears the MQTT room first, like routeByConfig does, before the room check.
                SdkConfig.setMqttRoom("");
                // An existing room means the visitor is already in a session, so a transfer to a
                // human agent is requested with the topic and contact details read back from
                // SdkConfig.
                if (SdkConfig.hasRoom()) {
                    //说明已经获取到房间号了,需要转接人工
                    showLoading();
                    final UserExtraInfo info = SdkConfig.getUserExtraInfo();
                    System.out.println("试一试2222    "+info.getTopicId());
                    RequestApi.transferService(info.getTopicId(), info.getQq(),
                            info.getPhone(), info.getName(), info.getEmail())
                            .enqueue(new ApiCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    ResponseItem data = (ResponseItem) result;
                                    if(data != null && data.isSuccess()) {
                                        // The name is saved as the SDK user name only when the
                                        // name field was required and filled in.
                                        if(requiredFields.containsKey(R.id.et_name)) {
                                            if(!TextUtils.isEmpty(info.getName())) {
                                                SdkConfig.setUserName(info.getName());
                                            }
                                        }
                                        // After a successful transfer, the room is marked as
                                        // present and chat opens, which replaces this screen.
                                        SdkConfig.setHasRoom(true);
                                        SdkConfig.setMqttRoom("");
                                        startPage(ChatActivity.class);
                                        finish();
                                    }else {
                                        ToastUtil.show(InfoSubmitActivity.this, "转接人工失败");
                                    }
                                }

                                @Override
                                public void onError(int code, Throwable error) {
                                    ToastUtil.show(InfoSubmitActivity.this, getString(R.string.request_failure));
                                }

                                @Override
                                public void onFinish() {
                                    hideLoading();
                                }
                            });
                } else {
                    //保存信息以接待用户
                    final Long topicId = currTopic == null ? 0L : currTopic.getTopicId();
                    // With no selected topic, topic id 0 and an empty name are sent.
                    final String topicName = currTopic == null ? "" : currTopic.getTopicName();
                    RequestApi.saveVisitorInfo(topicId, topicName).enqueue(new ApiCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // Starting the activity is posted to the UI thread. This screen is not
                            // finished here, so it stays on the back stack under ChatActivity.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent=new Intent(InfoSubmitActivity.this,ChatActivity.class);
                                    // Extra read by ChatActivity to tell it the visitor came
                                    // through this form.
                                    intent.putExtra("has_from_select",true);
                                    startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onError(int code, Throwable error) {
                            // A failed save only prints the topic id and name; the visitor stays
                            // on the form.
                            System.out.println("topNickId = " + topicId + " topNickName = " + topicName);
                        }
                    });
                }
            }
        }
    }


    /**
     * Uses the visitor id stored in preferences if there is one; otherwise it requests a new id
     * and stores it through SdkConfig. Both paths end in registerVisitor. An unsuccessful response
     * shows a toast, and onError does nothing, so in both of those cases the load chain stops
     * here.
     */
    private void fetchVisitorId() {
        String visitorId = SpUtils.getString(this, "prefs_visitor_id");
        if(TextUtils.isEmpty(visitorId)) {
            RequestApi.getVisitor().enqueue(new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    Visitor data = (Visitor) result;
                    if (data != null && data.isSuccess()) {
                        Log.d(TAG, "doGetVisitor--" + data.getVisitorId());
                        SdkConfig.setVisitorId(data.getVisitorId());
                        registerVisitor();
                    } else {
                        ToastUtil.show(InfoSubmitActivity.this, getString(R.string.request_failure));
                    }
                }

                @Override
                public void onError(int code, Throwable error) {
                }
            });
        }else {
            registerVisitor();
        }
    }

    void routeToChatOrLoad() {
        // All three must hold: a session id exists, this is not a transfer, and the pid recorded
        // when LYTClient was set up equals the current process id. That means the SDK was already
        // set up in this process, so no loading is needed.
        if(SdkConfig.hasSessionId() && !fromTransferService && SdkConfig.getInitPid() == android.os.Process.myPid()) {
            //之前已经登录过，除了转接人工否则直接跳转到ChatActivity
            LogUtil.i(TAG, "haveSessionId--ChatActivity");
            startPage(ChatActivity.class);
            finish();
        }else {
            //展示公司信息
            RequestApi.findCompanyInfo().enqueue(new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    CompanyInfo response = (CompanyInfo) result;
                    if (response != null && response.isSuccess()) {
                        CompanyInfo.Company company = response.getCompany();
                        SdkConfig.setCompany(company);
                        if (company != null && !TextUtils.isEmpty(company.getCompanyName())) {
                            setTitleText(company.getCompanyName().trim());
                        }
                    }
                }

                @Override
                public void onFinish() {
                    fetchVisitorId();
                }

                @Override
                public void onError(int code, Throwable error) {
                    ToastUtil.show(InfoSubmitActivity.this, getString(R.string.request_failure));
                }
            });
        }
    }

    /**
     * Second half of the load chain, with nested requests: save the visitor, fetch company config,
     * set up LYTClient if needed, then look up an online session and route. Only after
     * saveVisitorInfo succeeds does the config fetch start.
     */
    void registerVisitor() {
        RequestApi.saveVisitorInfo().enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                // The loading indicator opened here is closed by the config callback's onFinish;
                // the session callback posts HideLoadingEvent instead.
                showLoading();
                RequestApi.findCompanyConfig().enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        final CompanyConfig config = (CompanyConfig) result;
                        // Stored before the success check, so companyConfig may hold an
                        // unsuccessful or null config here, which routeByConfig later reads.
                        companyConfig = config;
                        if (config != null && config.isSuccess()) {
                            SdkConfig.setCompanyConfig(config);
                            // LYTClient is set up at most once per process. The current pid is
                            // recorded and compared, so a restarted process, which gets a new pid,
                            // sets it up again with the app key, secret and partner from the
                            // config.
                            int pid = android.os.Process.myPid();
                            //处理LYTSDK
                            if (pid != SdkConfig.getInitPid()) {
                                //初始化SDK
                                SdkConfig.setInitPid(pid);
                                String key = config.getAntAppkey();
                                String secret = config.getAntAppsecret();
                                String appid = config.getAntPartner();
                                LYTClient.get().init(InfoSubmitActivity.this.getApplicationContext(), key, secret, appid);
                                LYTClient.get().setES(6);
                            }

                            RequestApi.findOnlineSession().enqueue(new ApiCallback() {
                                @Override
                                public void onSuccess(Object sessionResult) {
                                    final OnlineSessionItem response = (OnlineSessionItem) sessionResult;
                                    // An existing online session means the visitor can rejoin: the
                                    // MQTT client connects, subscribes to the stored room, and
                                    // routing runs at once.
                                    if(response != null && response.isSuccess()) {
                                        LYTPlugins.getClient().getMQTTManager().connect();
                                        LYTPlugins.getClient().getMQTTManager().subscribeRoom(SdkConfig.getMqttRoom());
                                        SdkConfig.getRoomId();
                                        routeByConfig(config);
                                    } else {
                                        // With no live session, the stored room id is removed and
                                        // hasRoom is cleared. The user logs in again, and routing
                                        // happens only after a successful login, posted to the UI
                                        // thread; login and connection errors are ignored, which
                                        // leaves the visitor on this screen.
                                        SpUtils.remove(ChatViewManager.getInstance().getContext(), "prefs_roomId");
                                        SdkConfig.setHasRoom(false);
                                        String userId = SdkConfig.getUserId();
                                        LYTClient.get().getUserManager().login(userId).
                                                listener(new LYTLoginListener() {
                                                    @Override
                                                    public void onLoginSuccess() {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                routeByConfig(config);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onMQConnectionError(Throwable throwable) {

                                                    }

                                                    @Override
                                                    public void onLoginError(Throwable throwable) {

                                                    }
                                                });
                                        System.out.println("doSuccessCallback has not room");

                                    }
                                }

                                @Override
                                public void onError(int code, Throwable error) {

                                }

                                @Override
                                public void onFinish() {
                                    // Closes loading through an event for other listeners,
                                    // whatever the session lookup's outcome.
                                    EventBus.getDefault().post(new HideLoadingEvent());
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int code, Throwable error) {
                        ToastUtil.show(InfoSubmitActivity.this, getString(R.string.request_failure));
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }
                });
            }

            @Override
            public void onError(int code, Throwable error) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the form layout into the base activity's frame, with a title from SdkConfig
        // that falls back to the SDK name string.
        inflateContent(R.layout.chat_sdk_activity_info_submit, SdkConfig.getTitle(getString(R.string.chat_sdk_name)));
        LinearLayout notificationLayout= (LinearLayout) findViewById(R.id.ll_notific);
        // The notification strip from the base layout is hidden on this screen.
        notificationLayout.setVisibility(View.GONE);
        hostContext = this;

        //1是否来自转接客服？
        fromTransferService = getIntent().getBooleanExtra("KEY_FROM_TRAFFER_SERVICE", false);
        // The title bar's left button behaves the same as the back button and the hardware back
        // key.
        setLeftClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View v) {
               if (fromTransferService) {
                   startPage(ChatActivity.class);
               }
               finish();
           }
       });
        //2检查是否有新版本
        if(!fromTransferService && SdkConfig.needCheckUpgrade()) {
            showLoading();
            RequestApi.upgrade().enqueue(new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    final UpgradeInfo data = (UpgradeInfo) result;
                    if (data != null && data.isSuccess()) {
                        System.out.println("版本号    "+data.toString()+ "   "+EmailValidator.getVersionName(getApplication()));
                        String currentVersion = EmailValidator.getVersionName(getApplication());
                        // Versions are compared as strings, character by character. Example:
                        // server "1.2.0" against installed "1.1.9" differs first at the third
                        // character, '2' > '1', so the result is positive and the dialog appears.
                        if (currentVersion != null && data.getVersion()!=null && data.getVersion().compareTo(currentVersion) > 0) {
                            new AlertDialog.Builder(InfoSubmitActivity.this)
                                    .setTitle("更新提示")
                                    .setMessage("" + data.getDescribe())
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining the update goes on with the normal loading
                                            // flow.
                                            routeToChatOrLoad();
                                        }
                                    })
                                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Starts the download with the URL from the upgrade
                                            // response. Normal routing resumes only if the visitor
                                            // cancels the progress dialog.
                                            new DownloadTask().execute(data.getUrl());
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        } else {
                            // Every outcome other than a newer version (no update, an unsuccessful
                            // response or a request error) goes on to routeToChatOrLoad.
                            routeToChatOrLoad();
                        }
                    }else {
                        routeToChatOrLoad();
                    }
                }

                @Override
                public void onError(int code, Throwable error) {
                    routeToChatOrLoad();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }else {
            routeToChatOrLoad();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same back behaviour as the button; super.onKeyDown still runs after finish.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (fromTransferService) {
                startPage(ChatActivity.class);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void applyConfig(CompanyConfig config) {
        //有客服的话题排在前面
        List onlineTopics = new ArrayList<>();
        List offlineTopics = new ArrayList<>();
        List<CompanyConfig.Topic> topics = config.getTopics();
        for (CompanyConfig.Topic topic : topics) {
            if (topic.getServiceNum() > 0) {
                onlineTopics.add(topic);
                continue;
            }
            offlineTopics.add(topic);
        }
        onlineTopics.addAll(offlineTopics);
        TopicAdapter adapter = new TopicAdapter(onlineTopics);
        topicSpinner.setAdapter(adapter);
        // The drop-down opens 45 dp below the spinner and matches the container's width.
        topicSpinner.setDropDownVerticalOffset(ViewSizeUtils.dpToPx(this, 45.0f));
        topicSpinner.setDropDownWidth(topicContainer.getWidth());
        // The form root is made visible only now, after the routing above chose to stay on this
        // screen.
        rootLayout.setVisibility(View.VISIBLE);
        // With no topics, the topic row is hidden and the spinner has no items, so submit sends no
        // topic.
        if (topics == null || topics.isEmpty()) {
            topicLayout.setVisibility(View.GONE);
        }

        //访客信息配置
        CompanyConfig.VisitorConfig visitorConfig = config.getVisitorConfig();
        // With a null visitor config, every field row keeps the visibility it has in the layout.
        if (visitorConfig != null) {
            // needShow on isShow turns the whole field block on or off. Inside it, needShow on a
            // field's flag shows that row, and notNull on its Req flag makes it required and shows
            // its star.
            if (visitorConfig.needShow(visitorConfig.getIsShow())) {
                if (!TextUtils.isEmpty(visitorConfig.getWelcomeWord())) {
                    welcomeText.setVisibility(View.VISIBLE);
                    welcomeText.setText(visitorConfig.getWelcomeWord());
                }
                //姓名配置
                if (visitorConfig.needShow(visitorConfig.getUserName())) {
                    nameLayout.setVisibility(View.VISIBLE);
                    if (visitorConfig.notNull(visitorConfig.getUserNameReq())) {
                        requiredFields.put(R.id.et_name, true);
                        nameStar.setVisibility(View.VISIBLE);
                    }
                } else {
                    nameLayout.setVisibility(View.GONE);
                }
                //手机配置
                if (visitorConfig.needShow(visitorConfig.getMobile())) {
                    mobileLayout.setVisibility(View.VISIBLE);
                    if (visitorConfig.notNull(visitorConfig.getMobileReq())) {
                        requiredFields.put(R.id.et_mobile, true);
                        mobileStar.setVisibility(View.VISIBLE);
                    }
                } else {
                    mobileLayout.setVisibility(View.GONE);
                }
                //email配置
                if (visitorConfig.needShow(visitorConfig.getEmail())) {
                    emailLayout.setVisibility(View.VISIBLE);
                    if (visitorConfig.notNull(visitorConfig.getEmailReq())) {
                        requiredFields.put(R.id.et_email, true);
                        emailStar.setVisibility(View.VISIBLE);
                    }
                } else {
                    emailLayout.setVisibility(View.GONE);
                }
                //qq配置
                if (visitorConfig.needShow(visitorConfig.getQq())) {
                    qqLayout.setVisibility(View.VISIBLE);
                    if (visitorConfig.notNull(visitorConfig.getQqReq())) {
                        requiredFields.put(R.id.et_qq, true);
                        qqStar.setVisibility(View.VISIBLE);
                    }
                } else {
                    qqLayout.setVisibility(View.GONE);
                }
            } else {
                // When the visitor config says not to show fields, the welcome text and all four
                // rows are hidden. No field is added as required, so submit checks only the
                // formats of whatever was typed.
                welcomeText.setVisibility(View.GONE);
                nameLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.GONE);
                mobileLayout.setVisibility(View.GONE);
                qqLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * onPreExecute shows a cancellable progress dialog on the UI thread. doInBackground then
     * downloads and saves the package on a worker thread, and dialog updates are posted back with
     * runOnUiThread.
     */
    final class DownloadTask extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;

        /**
         * Kept so that cancelling the dialog can abort the request while it is in progress.
         */
        private Call<ResponseBody> call;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(InfoSubmitActivity.this);
            progressDialog.setTitle("提示");
            progressDialog.setMessage("正在下载,按返回键可取消");
            // Cancelling by the back key aborts the request and goes back into the normal loading
            // flow, so the visitor is not stuck after abandoning the update.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (call != null) {
                        call.cancel();
                    }
                    routeToChatOrLoad();
                }
            });
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            // Can be cancelled with back, but a touch outside the dialog does not cancel it.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Does all the work; the null result makes onPostExecute, which is empty, receive
            // null.
            downloadApk(params);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
            LogUtil.d(TAG, "onProgressUpdate " + values[0]);
        }

        @Override
        protected void onPostExecute(String path) {

        }

        private void downloadApk(String... params) {
            // execute() is synchronous, which is allowed here because doInBackground runs off the
            // UI thread.
            call = RequestApi.downloadByStreaming(params[0]);
            try {
                Response<ResponseBody> response = call.execute();
                if (response != null && response.isSuccessful()) {
                    // Points at the same file that openFileOutput writes below, since that method
                    // creates files in getFilesDir() under the given name.
                    File apkFile = new File(InfoSubmitActivity.this.getFilesDir(), "chat_new.apk");
                    if (saveApkToFile(response.body(), "chat_new.apk")) {
                        // After a successful save, the system installer is opened with the package
                        // MIME type. NEW_TASK is set, and this activity finishes so the install
                        // screen replaces it.
                        progressDialog.dismiss();
                        //启动安装程序
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        InfoSubmitActivity.this.startActivity(intent);
                        InfoSubmitActivity.this.finish();
                    } else {
                        //下载失败
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed save leaves the dialog open with a failure message; the
                                // visitor can still cancel it to go on.
                                progressDialog.setMessage("下载失败");
                            }
                        });
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the request or the install launch is reported the same way,
                // in the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage("下载失败");
                    }
                });
            }
        }


        /**
         * Copies the body to the given app-private file and returns true only once the whole
         * stream is written and flushed. Any exception during the copy returns false. Both streams
         * are closed in finally, and a failure while closing, even after a successful copy, is
         * caught by the outer handler and also returns false.
         */
        private boolean saveApkToFile(ResponseBody body, String apkName) {
            try {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows 5% right away, so the bar moves before the first bytes arrive.
                            progressDialog.setProgress(5);
                        }
                    });
                    // Reads in 4096-byte chunks and counts the running total for the percentage.
                    final byte[] data = new byte[4096];
                    long total = 0;
                    int count;
                    int progress;
                    LogUtil.d("", "writeResponseBodyToDisk()");
                    long fileSize = body.contentLength();
                    LogUtil.d("", "writeResponseBodyToDisk()2");
                    inputStream = body.source().inputStream();
                    //创建文件
                    outputStream = InfoSubmitActivity.this.openFileOutput(apkName, MODE_WORLD_READABLE);
                    LogUtil.d("", "writeResponseBodyToDisk()3");
                    while ((count = inputStream.read(data)) != -1) {
                        outputStream.write(data, 0, count);
                        total += count;
                        // Percentage of bytes written out of contentLength. Example: a
                        // 1,000,000-byte body after 250,000 bytes gives (250000 / 1000000) * 100 =
                        // 25.
                        progress = (int) ((total * 1.0f / fileSize) * 100);
                        final int finalProgress = progress;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(finalProgress);
                            }
                        });
                    }
                    outputStream.flush();
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
                return false;
            } catch (IOException e) {
                //关闭流失败
                e.printStackTrace();
                return false;
            }
        }
    }
}
