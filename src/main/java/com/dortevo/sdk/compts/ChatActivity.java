/*
 * Runs the customer-chat screen: it shows a banner with the queue position or the current robot or
 * agent, hosts the input fragment and the message list, loads greetings and hot questions, and
 * joins a chat room whenever the network becomes available. Server pushes, send and download
 * results, permission requests and agent status reach it as EventBus events on the main thread,
 * and each one updates the adapter or the banner. Session state is shared through SdkConfig's
 * static fields, such as the room id, the agent name, the evaluation state and sessionEnded. Every
 * endSession request sets endingSession when it finishes, and the later push with itp 7 either
 * closes the screen or marks the session ended.
 */
package com.dortevo.sdk.compts;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.chatroom.LYTChatMember;
import com.dortevo.sdk.ChatMessageEvent;
import com.dortevo.sdk.R;
import com.dortevo.sdk.base.BaseActivity;
import com.dortevo.sdk.bean.HotQuestionBean;
import com.dortevo.sdk.bean.PermissionBean;
import com.dortevo.sdk.bean.QueueBean;
import com.dortevo.sdk.bean.Questions;
import com.dortevo.sdk.chatlist.ChatListAdapter;
import com.dortevo.sdk.chatview.layout.KeyboardDetectorRelativeLayout;
import com.dortevo.sdk.chatview.state.ChatViewManager;
import com.dortevo.sdk.chatview.state.FlagState;
import com.dortevo.sdk.chatview.widgets.ChatInputFragment;
import com.dortevo.sdk.chatview.widgets.emotion.utils.EmotionHelper;
import com.dortevo.sdk.db.MessageDao;
import com.dortevo.sdk.dialog.EvaluateDialog;
import com.dortevo.sdk.http.ApiCallback;
import com.dortevo.sdk.http.RequestApi;
import com.dortevo.sdk.model.ChatMessage;
import com.dortevo.sdk.model.GetRoomIdBean;
import com.dortevo.sdk.model.Members;
import com.dortevo.sdk.model.ResetRoom;
import com.dortevo.sdk.model.ResponseItem;
import com.dortevo.sdk.model.SessionInfo;
import com.dortevo.sdk.model.WelcomeInfo;
import com.dortevo.sdk.model.event.BaseEvent;
import com.dortevo.sdk.model.event.DownResultEvent;
import com.dortevo.sdk.model.event.HideLoadingEvent;
import com.dortevo.sdk.model.event.SendResultEvent;
import com.dortevo.sdk.model.socket.ChatServerMsg;
import com.dortevo.sdk.model.socket.OnlineSessionItem;
import com.dortevo.sdk.model.socket.PushAcceptInfoRsp;
import com.dortevo.sdk.model.socket.PushChatRsp;
import com.dortevo.sdk.model.socket.PushVisitorInfoRsp;
import com.dortevo.sdk.model.socket.PushWaitingInfoRsp;
import com.dortevo.sdk.permission.PermissionHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.dortevo.sdk.util.AppStateTracker;
import com.dortevo.sdk.util.ChatMessageFactory;
import com.dortevo.sdk.util.LogUtil;
import com.dortevo.sdk.util.NetworkMonitor;
import com.dortevo.sdk.util.SdkConfig;
import com.dortevo.sdk.util.ToastUtil;
import com.dortevo.sdk.views.ConfirmOrCancleDialog;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity receives permission results itself and hands them to PermissionHelper, which calls
 * permissionCallback back.
 */
public class ChatActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
  private static final String TAG = ChatActivity.class.getSimpleName();
  private LinearLayout notificationLayout;
  private ImageView notificationIcon;
  private TextView notificationText;
  private TextView rightText;
  /**
   * Holds the agent name from the last agent-accepted string event; when a different name arrives,
   * the evaluation state is cleared.
   */
  private String currentCsName = null;
  ChatListAdapter adapter;
  private ListView messageList;
  private ImageView toCustomerIcon;
  private Handler handler;
  /**
   * The same object is handed to the adapter, and the second scroll listener flips its suppressed
   * flag while the list moves.
   */
  FlagState chatViewState;
  /**
   * Calls initRoom each time the network becomes available. It is set to null once a session ends
   * without being closed by the visitor.
   */
  private NetworkMonitor sessionWatcher = new NetworkMonitor();
  /**
   * Holds only the greeting and hot-question messages built here, so that the online-session
   * history rebuild can put them back at the top after clearing the adapter.
   */
  List<ChatMessage> chatMessages = new ArrayList<>();
  /**
   * Holds a single entry with the current user id, which is serialized into the SessionInfo for a
   * new room.
   */
  private List<Members> members = new ArrayList<>();
  private List<LYTChatMember> lytMembers = new ArrayList<>();
  ChatInputFragment inputFragment;
  /**
   * Set by the onFinish of every endSession request; the itp 7 push reads it to choose between
   * closing the screen and showing the restart notice.
   */
  boolean endingSession = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler = new Handler();
    chatViewState = new FlagState();
    inflateContent(R.layout.chat_sdk_activity_chat, SdkConfig.getTitle(getString(R.string.chat_sdk_name)));
    notificationLayout = findViewById(R.id.ll_notific);
    notificationIcon = findViewById(R.id.iv_notific);
    notificationText = findViewById(R.id.tv_notific);
    rightText = findViewById(R.id.tv_right);
    String csName = SdkConfig.getCsName();
    // A queue of -1 means the visitor is not queued. A queue of 0 shows the waiting text, and a
    // queue of 3 reads as the "ahead of you" text, a red "3", then the "users waiting" text.
    int queue = SdkConfig.getQueue();
    if (-1 != queue) {
      if (queue == 0) {
        notificationText.setText("会话等待受理");
      } else {
        notificationText.setText("您前面还有");
        notificationText.append(buildRedText(String.valueOf(queue)));
        notificationText.append("位用户等待咨询");
      }
    } else {
      // With no agent name, only the icon is made visible and the text keeps whatever the layout
      // gives it.
      if (TextUtils.isEmpty(csName)) {
        notificationIcon.setVisibility(View.VISIBLE);
      } else {
        // A csId of -1 selects the robot wording; any other id selects the human-agent wording.
        if (-1 == SdkConfig.getCsId()) {
          notificationText.setText("您正在和机器人");
          notificationText.append(buildRedText(SdkConfig.getCsName()));
          notificationText.append("对话");
        } else {
          notificationText.setText("您正在和客服");
          notificationText.append(buildRedText(SdkConfig.getCsName()));
          notificationText.append("对话");
        }
      }
    }
    notificationLayout.setVisibility(View.VISIBLE);

    LogUtil.log("ddd", "---onCreate");

    inputFragment = new ChatInputFragment();
    // The same condition, transfer enabled and not yet transferred, also drives
    // updateToCustomerIcon and the last argument of EvaluateDialog.
    if (SdkConfig.isTransferEnabled() && !SdkConfig.isTransferred()) {
      inputFragment.toCustomerEnabled = true;
    }
    getSupportFragmentManager().beginTransaction().replace(R.id.input_container, inputFragment, "input_chat").commit();
    inputFragment.setInputCallback(inputCallback);
    KeyboardDetectorRelativeLayout relativeLayout = (KeyboardDetectorRelativeLayout) findViewById(R.id.chat_root);
    // When the keyboard shows, the fragment gets its height so the panel can match, and the list
    // scrolls. When it hides, a deferred action queued by the fragment runs once and is then
    // cleared so it cannot run again.
    relativeLayout.setOnSoftKeyboardListener(new KeyboardDetectorRelativeLayout.OnSoftKeyboardListener() {
      @Override
      public void onKeyboardShown(int height) {
        inputFragment.onKeyboardHeight(height);
        scrollToBottom();
      }

      @Override
      public void onKeyboardHidden() {
        inputFragment.keyboardShowing = false;
        if (inputFragment.pendingAction != null) {
          inputFragment.pendingAction.run();
          inputFragment.pendingAction = null;
        }
      }
    });
    messageList.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Only the first touch of a gesture hides the input panel. Returning false leaves the
        // event to the list, so scrolling still works.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          inputFragment.hidePanel();
        }
        return false;
      }
    });

    adapter = new ChatListAdapter(this, chatViewState);
    messageList.setAdapter(adapter);
    messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && 2 >= view.getFirstVisiblePosition()) {
          LogUtil.log("ListView","<----滚动到顶部----->");
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                           int totalItemCount) {
      }
    });
    // Registration is undone in onDestroy; until then every @Subscribe method here receives posted
    // events.
    EventBus.getDefault().register(this);

    // A non-null evaluation state is reset to an empty string each time the screen is created.
    if (SdkConfig.getEvaluateState() != null) {
      SdkConfig.setEvaluateState("");
    }


    // The right-hand button has four outcomes: finish if the session already ended; confirm and
    // then end if this agent was already rated; end at once if no agent name is set; otherwise
    // open the rating dialog.
    View.OnClickListener rightClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (SdkConfig.sessionEnded) {
          finish();
        } else {
          String evaluateState = SdkConfig.getEvaluateState();
          if(evaluateState != null && "EVALUATED".equals(evaluateState)){
            ConfirmOrCancleDialog confirmDialog = new ConfirmOrCancleDialog(ChatActivity.this);
            confirmDialog.setAnimated(true);
            confirmDialog.setOnItemClickListener(new ConfirmOrCancleDialog.OnItemClickListener() {
              @Override
              public void onCancle(ConfirmOrCancleDialog dialog) {
                confirmDialog.dismiss();
              }

              @Override
              public void onConfirm(ConfirmOrCancleDialog dialog) {
                // The loading view stays up after a successful endSession and is hidden only on an
                // error or an unsuccessful response.
                showLoading();
                RequestApi.endSession().enqueue(new ApiCallback() {
                  @Override
                  public void onFinish() {
                    endingSession = true;
                  }

                  @Override
                  public void onError(int code, Throwable t) {
                    hideLoading();
                  }

                  @Override
                  public void onSuccess(Object o) {
                    ResponseItem session = (ResponseItem) o;
                    if (session != null && session.isSuccess()) {
                    } else {
                      hideLoading();
                    }
                  }
                });
                // The local session is cleared right after the request is queued, without waiting
                // for the server's answer.
                SdkConfig.clearSession();
                confirmDialog.dismiss();
              }
            }).show();
          }else if(TextUtils.isEmpty(SdkConfig.getCsName())){
            showLoading();
            RequestApi.endSession().enqueue(new ApiCallback() {
              @Override
              public void onFinish() {
                endingSession = true;
              }

              @Override
              public void onError(int code, Throwable t) {
                hideLoading();
              }

              @Override
              public void onSuccess(Object o) {
                ResponseItem session = (ResponseItem) o;
                if (session != null && session.isSuccess()) {
                } else {
                  hideLoading();
                }
              }
            });
          } else {
            // The third argument passes the same transfer condition used for the transfer icon.
            EvaluateDialog evaluateDialog = new EvaluateDialog(v.getContext(), false, SdkConfig.isTransferEnabled()&& !SdkConfig.isTransferred());
            evaluateDialog.callback = evaluateCallback;
            evaluateDialog.show();
          }
        }
      }
    };
    rightView.setVisibility(View.VISIBLE);
    rightView.setOnClickListener(rightClickListener);
    Members member = new Members();
    member.setUserId(SdkConfig.getUserId());
    members.add(member);

    LYTChatMember lytChatMember = new LYTChatMember();
    lytChatMember.setUserId(SdkConfig.getUserId());
    lytMembers.add(lytChatMember);

    // Each time connectivity returns, initRoom runs again and reuses the stored room id if one
    // exists.
    sessionWatcher.callback = new NetworkMonitor.LifecycleCallback() {
      @Override
      public void onAvailable() {
        initRoom();
      }

      @Override
      public void onLost() {
      }
    };
    sessionWatcher.register(this);

    // Loading stays visible across two chained requests. The greetings come first, and the hot
    // questions are requested only after they succeed. Loading is hidden when the hot-question
    // call finishes, or earlier if the greeting call fails.
    showLoading();
    RequestApi.findSalutatories().enqueue(new ApiCallback() {
      @Override
      public void onError(int code, Throwable t) {
        hideLoading();
      }

      @Override
      public void onSuccess(Object o) {
        WelcomeInfo info = (WelcomeInfo) o;
        if (info != null && info.isSuccess()) {
          List<WelcomeInfo.Salutatory> salutatories = info.getSalutatories();
          if (salutatories != null) {
            for (WelcomeInfo.Salutatory salutatory : salutatories) {
              ChatMessage message = new ChatMessage();
              // Greetings are built locally with curcs -1 and itp 0, saved to the database and
              // kept in chatMessages.
              message.setCurcs(-1L);
              message.setItp(0);
              message.setWds(salutatory.getContent());
              message.setTopicId(SdkConfig.getCurrentSession().getTopicId());
              message.setLocalCreateTime(new Date());
              chatMessages.add(message);
              MessageDao.saveMessage(ChatActivity.this, message);
              // Greetings go through cacheMessage, not append, and are shown only when the
              // online-session event rebuilds the list from chatMessages.
              if(adapter != null){
                adapter.cacheMessage(message);
              }
            }
          }
          RequestApi.findHotQuestions().enqueue(new ApiCallback() {

            @Override
            public void onFinish() {
              hideLoading();
            }

            @Override
            public void onError(int code, Throwable t) {

            }

            @Override
            public void onSuccess(Object o) {
              HotQuestionBean hotQuestion = (HotQuestionBean) o;
              if (hotQuestion != null && hotQuestion.isSuccess()) {
                List<Questions> questions = hotQuestion.getQuestions();
                List<String> questionTexts = new ArrayList<String>();
                // With no questions, no message is built, but loading is still hidden in onFinish.
                if (questions != null && !questions.isEmpty()) {
                  for (Questions ques : questions) {
                    questionTexts.add(ques.getQuestion());
                  }
                  // The questions travel inside wds as JSON. For example, questions "A" and "B"
                  // give {"content":"","related":["A","B"]} on an itp 11 message, with guideMsg
                  // carried in its own field.
                  JSONArray jsonArray = (JSONArray) JSONObject.toJSON(questionTexts);
                  ChatMessage hotMessage = new ChatMessage();
                  hotMessage.setCurcs(-1L);
                  hotMessage.setItp(11);
                  hotMessage.setTopicId(SdkConfig.getCurrentSession().getTopicId());
                  hotMessage.setLocalCreateTime(new Date());
                  JSONObject jsonObject = new JSONObject();
                  jsonObject.put("content", "");
                  jsonObject.put("related", jsonArray);
                  hotMessage.setWds(jsonObject.toString());
                  hotMessage.setGuideMsg(hotQuestion.getGuideMsg());
                  chatMessages.add(hotMessage);
                  MessageDao.saveMessage(ChatActivity.this, hotMessage);
                  if(adapter != null){
                    adapter.append(hotMessage);
                  }
                }
              }
            }
          });
        } else {
          hideLoading();
        }
      }
    });
    // While the list moves, suppressed is true, so the adapter can skip work. At rest it is
    // cleared and EmotionHelper is reset.
    messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
          chatViewState.suppressed = false;
          EmotionHelper.reset();
        } else {
          chatViewState.suppressed = true;
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
                           int visibleItemCount, int totalItemCount) {
      }
    });
  }

  /**
   * Without a stored room id, this asks the server for a new room, then subscribes to it over
   * MQTT, stores the id and starts ChatService and its loop. With a stored id, it subscribes again
   * and starts the service, starting the loop only when the service is not already running.
   */
  private void initRoom(){
    String storedRoomId = SdkConfig.getRoomId();
    System.out.println("doSuccessCallback rooId"+storedRoomId);
    if (storedRoomId==null) {
      // The custom fields are serialized to JSON holding clientType "4", jsId set to the user id,
      // and curcs "0".
      Map<String,Object> customFields = new HashMap<>();
      customFields.put("clientType", "4");
      customFields.put("jsId", SdkConfig.getUserId());
      customFields.put("curcs", "0");
      String title = "聊天";
      String languagesId = "1";
      String customTitle = "0";
      String subjectId = "0";
      String customFiledJson = JSON.toJSONString(customFields);
      SessionInfo sessionInfo = new SessionInfo(title, SdkConfig.getCompanyId(), languagesId, customTitle, subjectId, customFiledJson, 0, 1, members);
      String jsonParam= JSON.toJSONString(sessionInfo);
      RequestApi.getRoomId(SdkConfig.getCompanyId(), SdkConfig.getUserId(), jsonParam).enqueue(new ApiCallback() {
        @Override
        public void onError(int code, Throwable t) {
          System.out.println("测试服务区   "+code);
          // Only a SocketTimeoutException shows the toast, hides loading and closes the screen;
          // other error codes change nothing here.
          try {
            if (t!=null){
              if (t instanceof SocketTimeoutException){
                ToastUtil.show(ChatActivity.this, "服务器异常！请重试！");
                hideLoading();
                finish();
              }
            }
          }catch (Exception e){
            ToastUtil.show(ChatActivity.this, "服务器异常！请重试！");
            hideLoading();
            finish();
            e.printStackTrace();
          }
        }
        @Override
        public void onSuccess(Object result) {
          GetRoomIdBean room = (GetRoomIdBean) result;
          // An errorCode of "0" marks success. data is a JSON string holding seId, which becomes
          // the room id, and a visitor object.
          if (room != null && "0".equals(room.getErrorCode())) {
            JSONObject obj = JSON.parseObject(room.getData());
            String roomId = obj.getString("seId");
            String visitorName = obj.getJSONObject("visitor").getString("visitorName");
            // An empty visitorName falls back to the visitor's visitorCode.
            if (TextUtils.isEmpty(visitorName)) {
              visitorName = obj.getJSONObject("visitor").getString("visitorCode");
            }
            SdkConfig.setVisitorName(visitorName);
            LYTClient.get().getMQTTManager().subscribeRoom(roomId);
            SdkConfig.setRoomId(roomId);
            ChatService.startService(ChatActivity.this);
            ChatService.startLoop(ChatActivity.this);
          } else {
            // A failed room request marks the session ended, so the right-hand button then just
            // finishes the screen.
            SdkConfig.sessionEnded = true;
            hideLoading();
        }

        }
      });
    } else {
      LYTClient.get().getMQTTManager().subscribeRoom(storedRoomId);
      ChatService.startService(this);
      if (!ChatService.isRunning()) {
        ChatService.startLoop(this);
      }
    }
  }

  /**
   * After either choice in the rating dialog, the outcome is recorded as a local typed message and
   * sent as a rating. The server session is then ended unless the visitor canceled.
   */
  private EvaluateDialog.EvaluateCallback evaluateCallback = new EvaluateDialog.EvaluateCallback() {
    @Override
    public void onSubmit(final boolean canceled, final boolean finish, int comment) {
      showLoading();
      if (finish) {
        // Finishing overrides the chosen rating with 7 before the local message and the rating
        // request are sent.
        comment = 7;
      }
      ChatMessageFactory.createTypedMessage(ChatActivity.this, comment, null);
      evaluateSession(comment, !canceled, finish);
    }

    @Override
    public void onDismiss(final boolean canceled, final boolean end) {
      showLoading();
      if (end){
        ChatMessageFactory.createTypedMessage(ChatActivity.this, 6, null);
        evaluateSession(6, !canceled, end);
      } if (!canceled) {
        showLoading();
        RequestApi.endSession().enqueue(new ApiCallback() {
          @Override
          public void onFinish() {
            endingSession = true;
          }

          @Override
          public void onError(int code, Throwable t) {
            hideLoading();
          }

          @Override
          public void onSuccess(Object o) {
            ResponseItem session = (ResponseItem) o;
            if (session != null && session.isSuccess()) {
            } else {
              hideLoading();
            }
          }
        });
      }
    }
  };

  /**
   * Posts the rating and, if notifyServer is true, requests endSession from the rating call's
   * onFinish. Any successful callback that is not a finish marks the session EVALUATED, whatever
   * the response says, so the right-hand button then shows the confirm dialog.
   */
  public final void evaluateSession(int comment, final boolean notifyServer, final boolean finish) {
    RequestApi.evaluateSession(comment).enqueue(new ApiCallback() {
      @Override
      public void onFinish() {
        if (notifyServer){
          showLoading();
          RequestApi.endSession().enqueue(new ApiCallback() {
            @Override
            public void onFinish() {
              endingSession = true;
            }

            @Override
            public void onError(int code, Throwable t) {
              hideLoading();
            }

            @Override
            public void onSuccess(Object o) {
              ResponseItem session = (ResponseItem) o;
              if (session != null && session.isSuccess()) {
              } else {
                hideLoading();
              }
            }
          });
        }
      }

      @Override
      public void onError(int code, Throwable t) {
        hideLoading();
      }

      @Override
      public void onSuccess(Object o) {
        ResponseItem response = (ResponseItem) o;
        if (!finish){
          SdkConfig.setEvaluateState("EVALUATED");
        }
        if (response != null && response.isSuccess()) {


        } else {
          hideLoading();
        }
      }

    });

  }

  private PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
    @Override
    public void onResult(int requestCode) {
      // Request code 0 is the audio request made for voice recording; every other code is ignored
      // here.
      switch (requestCode) {
        case 0:
          inputFragment.startVoiceRecord();
          break;
        default:
          break;
      }
    }
  };

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    System.out.println("权限测试    "+requestCode);
    // After the camera request, code 4, a further request with code 7 is made before the result is
    // handled.
    if (requestCode==4){
      PermissionHelper.requestPermission(this, 7, permissionCallback);
    }
    PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults, permissionCallback);
  }

  private ChatInputFragment.InputCallback inputCallback = new ChatInputFragment.InputCallback() {
    @Override
    public void onPhotoTaken(Intent intent) {
      LogUtil.log("InputChat", "TakePhotoMessage:" + intent.toString());
    }

    @Override
    public void onPhotoPicked(Intent intent) {
      LogUtil.log("InputChat", "PickPhotoMessage:" + intent.toString());
      // The picker returns paths under "outputList", and their count becomes contentLabel for
      // every file message. Three picked images give three messages, each with contentLabel 3.
      ArrayList<String> pathList = intent.getStringArrayListExtra("outputList");
      int contentLabel = pathList.size();
      StringBuilder wdsBuilder = new StringBuilder();
      if (intent != null) {
        for (String sourcePath : pathList) {
          if (TextUtils.isEmpty(sourcePath)) {
            continue;
          }
          // Empty paths are skipped. A path that is not an existing file leaves message null,
          // which addMessage ignores.
          ChatMessage message = null;
          File file = new File(sourcePath);
          if (file.exists() && file.isFile()) {
            message = ChatMessageFactory.createFileMessage(ChatActivity.this, 1, null, file.getAbsolutePath(), null, 0, contentLabel);
           }
          addMessage(message, true);
        }
      }
    }

    @Override
    public void onLocationPicked(Intent intent) {
      LogUtil.log("InputChat", "PickLocMessage:" + intent.toString());
    }

    @Override
    public void onTextSent(String text) {
      LogUtil.log("InputChat", "sendMessage:" + text);
      // Whitespace-only text sends nothing.
      if (!TextUtils.isEmpty(text) && text.trim().length() > 0) {
        JSONObject textJson = new JSONObject();
        JSONObject textWds = new JSONObject();
        JSONArray textWdsChild = new JSONArray();
        // The message is JSON with a fixed font under style, a colour under C, and the escaped
        // lines under wds.
        textWds.put("F", "微软雅黑");
        textWds.put("S", "13");
        textJson.put("C", "0x000000");
        textJson.put("style", textWds);
        textJson.put("wds", textWdsChild);
        // "&" is escaped first. Otherwise the "&" inside the entities added later would be escaped
        // again. For example, "a <b>" becomes "a&#160;&lt;b&gt;".
        text=text.replaceAll("&", "&amp;").replaceAll(" ", "&#160;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        // Empty segments between newlines become "\n" entries, so "a b\n\nc" gives
        // ["a&#160;b","\n","c"]. String.split drops trailing empty segments, so "hi\n" gives only
        // ["hi"].
        String[] texts = text.split("\n");
        if (texts!=null&&texts.length>0){
          for (String str:texts){
            if (str.length()==0){
              textWdsChild.add("\n");
            } else {
              textWdsChild.add(str);
            }
          }
        } else {
          textWdsChild.add(text);
        }
        String textRes = textJson.toString();
        LogUtil.log(TAG,"text: "+textRes);
        ChatMessage message = ChatMessageFactory.createTextMessage(ChatActivity.this, textRes);
        addMessage(message, true);
      }
    }

    @Override
    public void onVoiceSent(String path, int duration, String text) {
      LogUtil.log("InputChat", "SendVoiceMessage:" + "path:" + path + " duration:" + duration + " description:" + text);
      if (!TextUtils.isEmpty(path)) {
          ChatMessage message = null;
          File file = new File(path);
          if (file.exists() && file.isFile()) {
            // Voice messages use file type 3 with the duration as a string. Because force is
            // false, the list scrolls only if it was already near the bottom.
            message = ChatMessageFactory.createFileMessage(ChatActivity.this, 3, String.valueOf(duration), file.getAbsolutePath(), null, 0, 1);
          }
        addMessage(message, false);
      }
    }
  };

  @Override
  protected void onRestart() {
    super.onRestart();
    SdkConfig.getRoomId();
    LogUtil.log("ddd", "---onRestart    ");

  }

  @Override
  protected void onStart() {
    super.onStart();
    LogUtil.log("ddd", "---onStart");
  }

  @Override
  public void onResume() {
    LogUtil.log("ddd", "---onResume");
    super.onResume();
    // The scroll is delayed, so it runs after the list has been laid out again.
    scrollToBottom();
  }

  @Override
  protected void onStop() {
    super.onStop();
    LogUtil.log("ddd", "---onStop");
  }

  @Override
  public void onPause() {
    super.onPause();
    LogUtil.log("ddd", "---onPause");
    // The tracker singleton is stopped and released on every pause, not only when the screen
    // closes.
    AppStateTracker tracker = AppStateTracker.getInstance();
    tracker.stop();
    tracker.release();
  }

  @Override
  protected void onDestroy() {
    LogUtil.log("ddd", "---onDestroy");
    EventBus.getDefault().unregister(this);
    if (null != sessionWatcher) {
      sessionWatcher.unregister(this);
    }
    // Removing pending callbacks keeps a delayed scrollToBottom from running against the released
    // adapter.
    handler.removeCallbacksAndMessages(null);
    adapter.release();

    evaluateCallback = null;
    inputFragment = null;
    inputCallback = null;
    chatMessages.clear();
    members.clear();
    lytMembers.clear();
    chatViewState = null;

    super.onDestroy();
  }


  @Override
  protected final void initViews() {
    // messageList and toCustomerIcon are set only here, and onCreate and initData use them.
    messageList = findViewById(R.id.lv_msg);
    toCustomerIcon = findViewById(R.id.iv_to_customer);
  }

  @Override
  protected final void initData() {
    // The transfer icon opens InfoSubmitActivity with KEY_FROM_TRAFFER_SERVICE set to true and
    // closes this screen.
    toCustomerIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_FROM_TRAFFER_SERVICE", true);
        startPageWithExtras(InfoSubmitActivity.class, bundle);
        finish();
      }
    });
  }


  /**
   * Called after server chat pushes and a non-empty history load, so the icon follows the current
   * transfer flags.
   */
  private void updateToCustomerIcon() {
    if (SdkConfig.isTransferEnabled()&& !SdkConfig.isTransferred()) {
      toCustomerIcon.setVisibility(View.VISIBLE);
    } else {
      toCustomerIcon.setVisibility(View.GONE);
    }
  }


  /**
   * After 300 ms, selects the adapter's last row. With five items that is position 4; an empty
   * adapter gives -1 and nothing is selected.
   */
  final void scrollToBottom() {
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        int lastPos = adapter.getCount() - 1;
        if (lastPos >= 0) {
          System.out.println("lastPos = " + lastPos);
          messageList.setSelection(lastPos);
        }
      }
    }, 300);
  }

  public final void addMessage(final ChatMessage message, final boolean force) {
    if (null != message) {
      if (null != adapter) {
        adapter.append(message);
      }
      // Unless forced, the list scrolls only when its last visible position equals the list count
      // minus two, for example 8 with a count of 10.
      if (force || messageList.getLastVisiblePosition() == messageList.getCount() - 2) {
        scrollToBottom();
      }
    }
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(final ChatMessageEvent msg) {
   if (msg != null) {
     // Messages posted as ChatMessageEvent always force a scroll to the bottom.
     addMessage(msg.message, true);
   }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(final PermissionBean msg) {
    LogUtil.log(TAG, "onEventMainThread: msg:" + msg);
    if ("打开相机".equals(msg.getPermission())){
      // PERMISSIONS[4] is the entry checked for the camera action, and PERMISSIONS[0] for
      // recording.
      boolean hasCamera = ActivityCompat.checkSelfPermission(this, PermissionHelper.PERMISSIONS[4]) == PackageManager.PERMISSION_GRANTED;
      if (hasCamera){
        FragmentActivity activity = inputFragment.getActivity();
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        // The selector allows up to 9 images, with camera, preview and crop enabled. It is started
        // from the fragment with request code 2, so the result goes back to the fragment.
        intent.putExtra("MaxSelectNum", 9);
        intent.putExtra("SelectMode", 1);
        intent.putExtra("ShowCamera", true);
        intent.putExtra("EnablePreview", true);
        intent.putExtra("EnableCrop", true);
        inputFragment.startActivityForResult(intent, 2);
      } else {
        // Request codes 4 and 0 match the cases handled in onRequestPermissionsResult and
        // permissionCallback.
        PermissionHelper.requestPermission(ChatActivity.this, 4, permissionCallback);
      }
    } else if("开启录音".equals(msg.getPermission())){
      boolean hasAudio = ActivityCompat.checkSelfPermission(this, PermissionHelper.PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
      if (hasAudio){
        inputFragment.startVoiceRecord();
      } else {
        PermissionHelper.requestPermission(ChatActivity.this, 0, permissionCallback);
      }
    }

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(final QueueBean msg) {

    if (msg == null) {
      return;
    }
    // A queue that is not -1 always shows the icon, with the waiting text for 0 and a red count
    // otherwise.
    if (-1 != msg.getQueue()) {
      notificationIcon.setVisibility(View.VISIBLE);
      if (msg.getQueue() == 0) {
        notificationText.setText("会话等待受理");
      } else {
        notificationText.setText("您前面还有");
        notificationText.append(buildRedText(msg.getQueue() + ""));
        notificationText.append("位用户等待咨询");
      }
    } else {
      // Only null counts as no agent here. The empty name set by the session-end string event
      // takes the named branch with an empty red span.
      if (null != SdkConfig.getCsName()) {
        if (-1 == SdkConfig.getCsId()) {
          notificationText.setText("您正在和机器人");
          notificationText.append(buildRedText(SdkConfig.getCsName()));
          notificationText.append(" 对话");
        } else {
          notificationText.setText("您正在和客服");
          notificationText.append(buildRedText(SdkConfig.getCsName()));
          notificationText.append("对话");
        }
      } else {
        notificationIcon.setVisibility(View.VISIBLE);
        notificationText.setText("会话等待受理");
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(final ResetRoom msg) {
    // A room reset reuses initRoom, so a stored room id is subscribed again instead of a new one
    // being requested.
    initRoom();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(final BaseEvent msg) {
    LogUtil.log(TAG, "onEventMainThread: msg:" + msg);
    if (msg instanceof SendResultEvent) {
      SendResultEvent event = (SendResultEvent) msg;
      // The adapter is given the message carried by the send result.
      adapter.updateMessage(event.getMessage());
    } else if (msg instanceof DownResultEvent) {
      DownResultEvent event = (DownResultEvent) msg;
      String fileUrl = event.getFileUrl();
      String localFile = event.getLocalFile();
      // Only messages already present in messageMap get their local file set; other URLs are
      // ignored.
      ChatMessage message = adapter.messageMap.get(fileUrl);
      if (message != null) {
        message.setLocalFile(localFile);
      }
    } else if (msg instanceof HideLoadingEvent) {
      hideLoading();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(final ChatServerMsg msg) {
    LogUtil.log(TAG, "onEventMainThread: msg:" + msg);

    // Visitor-info pushes are accepted and ignored.
    if (msg instanceof PushVisitorInfoRsp) {


    } else if (msg instanceof PushWaitingInfoRsp) {
      PushWaitingInfoRsp.WaitingInfo waitingInfo = ((PushWaitingInfoRsp) msg).getContent();
      // A waiting count above zero adds an itp 6 notice with the count. The notice is shown and
      // scrolled to but not saved.
      if (waitingInfo != null && waitingInfo.getWaitingCount() > 0) {
        ChatMessage message = new ChatMessage();
        message.setItp(6);
        message.setWds("前面有" + waitingInfo.getWaitingCount() + "个人在等待");
        message.setTopicId(SdkConfig.getCurrentSession().getTopicId());
        message.setLocalCreateTime(new Date());
        addMessage(message, true);

      }
    } else if (msg instanceof PushAcceptInfoRsp) {

      ChatMessage content = ((PushAcceptInfoRsp) msg).getContent();
      // Accept state 4 adds a saved itp 6 waiting notice, unless the list already holds an itp 6
      // message whose text contains "服务".
      if (content != null && content.getState() == 4) {
        List<ChatMessage> items = adapter.getItems();
        int size = items.size();
        boolean addNotice = true;
        for (int i = 0; i < size; i++) {
          if (items.get(i).getItp() == 6) {
            if (items.get(i).getWds() != null && items.get(i).getWds().contains("服务")) {
              addNotice = false;
              break;
            }
          }
        }
        if (addNotice) {
          content.setItp(6);
          content.setWds("等待受理中");
          content.setTopicId(SdkConfig.getCurrentSession().getTopicId());
          content.setLocalCreateTime(new Date());
          MessageDao.saveMessage(ChatActivity.this, content);
          addMessage(content,false);
        }
      }
      LogUtil.log("dd","------"+content.getWds());
    } else if (msg instanceof PushChatRsp) {

      ChatMessage content = ((PushChatRsp) msg).getContent();
      if (content != null) {
        // A service notice of itp 6 containing "服务" is added only if it has a chatId that no itp 6
        // item in the adapter already has; one without a chatId is dropped. All other pushed
        // messages are appended.
        if (content.getItp() == 6 && content.getWds() != null && content.getWds().contains("服务")) {
          List<String> chatIds = new ArrayList<>();
          List<ChatMessage> items = adapter.getItems();
          int size = items.size();
          for (int i = 0; i < size; i++) {
            String chatId = items.get(i).getChatId();
            int itp = items.get(i).getItp();
            if (chatId != null && 6 == itp) {
              chatIds.add(chatId);
            }
          }
          if (content.getChatId() != null && !chatIds.contains(content.getChatId())) {
            addMessage(content, false);
          }
        } else {
          addMessage(content, false);
        }
        // Voice messages that have no local file yet are cached in the adapter.
        if (content.getItp() ==3){
          if(TextUtils.isEmpty(content.getLocalFile())){
            adapter.cacheMessage(content);
          }
        }
        updateToCustomerIcon();
      }
      if (7 == content.getItp()) {
        // 访客主动结束时关闭页面，否则标记会话结束并提示重新发起会话
        hideLoading();
        // A visitor-initiated end unsubscribes the session topic, stops ChatService and closes the
        // screen, and resets the flag first.
        if (endingSession){
          endingSession = false;
          LYTClient.get().getMQTTManager().unSubscribeCustomTopic(content.getSessionId());
          ChatService.stopService(ChatViewManager.getInstance().getContext());
          finish();
        } else {
          // An end that comes from the other side keeps the screen open: the input is reset, the
          // right-hand text and transfer icon are hidden, and a restart notice is appended.
          // Because sessionEnded is now true, the right-hand button finishes the screen.
          SdkConfig.sessionEnded = true;
          inputFragment.reset();
          rightText.setVisibility(View.GONE);
          toCustomerIcon.setVisibility(View.GONE);
          toCustomerIcon.setVisibility(View.GONE);
          ChatMessage message = new ChatMessage();
          message.setCurcs(-1L);
          message.setItp(6);
          message.setWds("重新发起会话");
          if (adapter != null) {
            adapter.append(message);
          }
          // sessionWatcher is nulled after unregistering, so a returning network no longer calls
          // initRoom for an ended session. onDestroy and a later itp 7 push check for null
          // because of this.
          if (null != sessionWatcher) {
            sessionWatcher.unregister(this);
            sessionWatcher = null;
          }
        }
      }
    }
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(final OnlineSessionItem msg) {
    LogUtil.log(TAG, "onEventMainThread: msg:" + msg);
    // A non-empty accepting agent name is stored in SdkConfig before the banner reads it back.
    if (!TextUtils.isEmpty(msg.getSession().getAcceptCsName())) {
      SdkConfig.setCsName(msg.getSession().getAcceptCsName());
      if (-1 == SdkConfig.getCsId()) {
        notificationText.setText("您正在和机器人");
        notificationText.append(buildRedText(SdkConfig.getCsName()));
        notificationText.append(" 对话");
      } else {
        notificationText.setText("您正在和客服");
        notificationText.append(buildRedText(SdkConfig.getCsName()));
        notificationText.append("对话");
      }
    }
    if (adapter != null) {
      List<ChatMessage> history = msg.getChats();
      List<ChatMessage> mergeMessages = new ArrayList<>();
      if (history != null) {
        for (ChatMessage message : history) {
          // History images (itp 1) and voice messages (itp 3) are cached. Those with a src are
          // also queued for download, and isImage tells the service which kind it is.
          if (1 == message.getItp() || 3 == message.getItp()) {
            adapter.cacheMessage(message);
            String src = message.getSrc();
            boolean isImage = message.getItp() == 1;
            if (!TextUtils.isEmpty(src)) {
              adapter.cacheMessage(message);
              ChatService.startDownload(ChatActivity.this, src, isImage);
            }
          }
        }
        if (!history.isEmpty()) {
          updateToCustomerIcon();
        }
      }
      // Messages that failed to send are read from the database so they can be shown after the
      // history.
      List<ChatMessage> failedMsgs = MessageDao.queryFailedMessages(ChatActivity.this);
      for (ChatMessage m : failedMsgs) {
      }
      // The list is rebuilt in a fixed order: local greetings and hot questions with false, then
      // the rewritten history and the failed messages with true.
      adapter.clear();
      if (chatMessages != null) {
        adapter.addAll(chatMessages, false);
      }
      // 历史消息的chatId取下划线后的部分
      if (history != null) for (ChatMessage chat : history) {
        String[] chatIds = chat.getChatId().split("_");
        // Only the second segment is kept, so "a_b_c" gives "b". Each chatId must contain at least
        // one underscore.
        String chatId = chatIds[1];
        // The JSON round trip builds a new ChatMessage with the rewritten chatId and chatIndex
        // "1", and leaves the cached history objects unchanged.
        JSONObject jsonObject = (JSONObject) JSONObject.toJSON(chat);
        jsonObject.put("chatId", chatId);
        jsonObject.put("chatIndex","1");
        ChatMessage message = JSON.parseObject(jsonObject.toString(), ChatMessage.class);
        mergeMessages.add(message);
      }
      adapter.addAll(mergeMessages, true);
      adapter.addAll(failedMsgs, true);
      scrollToBottom();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(final String msg) {

    System.out.println("客服人员   "+SdkConfig.getCsName());

    // Agent-accepted event: for the robot (csId -1), the banner changes only when a name is set.
    if ("客服接待".equals(msg)) {
      notificationIcon.setVisibility(View.VISIBLE);
      if (-1 == SdkConfig.getCsId()) {
        if (!TextUtils.isEmpty(SdkConfig.getCsName())) {
          notificationText.setText("您正在和机器人");
          notificationText.append(buildRedText(SdkConfig.getCsName()));
          notificationText.append("对话");
        }
      } else {
        // A change of agent clears the evaluation state, so the right-hand button offers rating
        // again. This branch needs a non-null agent name.
        if (!SdkConfig.getCsName().equals(currentCsName)) {
          System.out.println("客服人员 33333  ");
          SdkConfig.setEvaluateState("");
          currentCsName = SdkConfig.getCsName();
        }
        notificationText.setText("您正在和客服");
        notificationText.append(buildRedText(SdkConfig.getCsName()));
        notificationText.append("对话");
      }
    } else if ("会话结束".equals(msg)) {
      // Session end hides the banner and sets the agent name to "", so the right-hand button then
      // ends the session directly.
      notificationLayout.setVisibility(View.GONE);
      SdkConfig.setCsName("");
    }
  }


  /**
   * Colours the whole text red; the span has length zero for an empty string.
   */
  private static SpannableStringBuilder buildRedText(String text) {
    SpannableStringBuilder style = new SpannableStringBuilder(text);
    style.setSpan(new ForegroundColorSpan(Color.RED),
        0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    return style;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (KeyEvent.KEYCODE_BACK == keyCode) {
      // Back first closes an open input panel and consumes the key. Otherwise the screen finishes
      // and the key still goes on to the superclass.
      if(inputFragment.isPanelShowing()){
        inputFragment.hidePanel();
        return true;
      }
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }
}
