/*
 * Carries out user-account actions for the chat client, such as login and logout, app run status,
 * push token, the strange list and the receive type. Each public action builds a request bean or
 * id, wraps it in a subscribe-on operation for the IO scheduler, passes that through
 * LYTPlugins.onAssembly, and returns the result so the caller can attach a listener. Listeners go
 * through subscribe(), which passes them through LYTPlugins.onSubscribe to subscribeActual;
 * subscribeActual is empty in this class.
 */
package com.belritor.lyt.chat.manager;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.user.LYTChangeAppRunStatus;
import com.belritor.lyt.chat.bean.user.LYTDeviceToken;
import com.belritor.lyt.chat.bean.user.LYTFStrange;
import com.belritor.lyt.chat.bean.user.LYTStrange;
import com.belritor.lyt.chat.bean.user.LYTUserInfo;
import com.belritor.lyt.chat.bean.user.LYTUserReceive;
import com.belritor.lyt.chat.bean.user.LYTYStrange;
import com.belritor.lyt.chat.function.LYTUserFunction;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.internal.Schedulers;
import com.belritor.lyt.chat.manager.listener.LYTLoginListener;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subscribeon.AppStatusSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.ExitSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.LoginSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.StrangeSubscribeOn;
import com.belritor.lyt.chat.manager.subscribeon.UserReceiveTypeSubscribeOn;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.manager.util.LYTSystemUtils;
import com.belritor.lyt.chat.plugins.ObjectHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户
 */
public class LYTZUserManager extends LYTBaseManager implements LYTUserFunction {


  /**
   * Holds the result of the most recent strange-list lookup finished by isStrange(). It is written
   * on the callback's thread and read on the caller's.
   */
  volatile boolean isStrange = false;

  @Override
  public final LYTZUserManager login(String userId) {
    // A null userId throws before any operation is built.
    ObjectHelper.requireNonNull(userId, "userId");
    return subscribeOn(Schedulers.io(), userId);
  }


  public LYTZUserManager exit(String userId) {
    ObjectHelper.requireNonNull(userId, "userId");
    // Closes the MQTT connection synchronously on the calling thread before the exit operation is
    // built.
    return exitSubscribeOn(Schedulers.io(), userId);
  }

  public void updateUserInfo(LYTUserInfo lytUserInfo) {
    LYTClient.get().getConversationManager().updateUserInfo(lytUserInfo);
  }

  /**
   * Only null-checks the id and returns this manager; nothing is scheduled.
   */
  public final LYTZUserManager subscribeOn(String userId) {
    ObjectHelper.requireNonNull(userId, "scheduler");

    return this;
  }

  @Override
  public final LYTZUserManager changeAppRunStatus(int isBackground) {
    LYTChangeAppRunStatus lytChangeAppRunStatus = new LYTChangeAppRunStatus();
    lytChangeAppRunStatus.setUserId(this.getUserId());
    lytChangeAppRunStatus.setIsBackground(isBackground);

    // If the version lookup fails, the version stays unset and the request is still built.
    try {
      lytChangeAppRunStatus.setVersion(LYTSystemUtils.getVersionName(LYTClient.get().getContext()));
    } catch (Exception e) {
      e.printStackTrace();
    }

    return appSubscribeOn(Schedulers.io(), lytChangeAppRunStatus);
  }

  /**
   * 推送token
   */
  public final LYTZUserManager updatePushDeviceToken(String token, String manufacture) {

    LYTDeviceToken pushBean = new LYTDeviceToken();
    pushBean.os = 3;
    pushBean.deviceToken = token;
    pushBean.manufacture = manufacture;
    pushBean.userId = getUserId();
    try {
      pushBean.version = LYTSystemUtils.getVersionName(LYTClient.get().getContext());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return appSubscribeOn(Schedulers.io(), pushBean);
  }

  @Override
  public final LYTZUserManager getStrange() {
    LYTFStrange lytStrange = new LYTFStrange();
    // Uses the user id from the private chat config, not the login argument.
    lytStrange.setUserId(LYTPlugins.getChatConfigPrivate().getUserId());
    return subscribeOn(Schedulers.io(), lytStrange);
  }

  @Override
  public final LYTZUserManager delStrange(String targetId) {
    LYTYStrange strange = new LYTYStrange();
    strange.setUserId(LYTPlugins.getChatConfigPrivate().getUserId());
    strange.setTargetId(targetId);
    return subscribeOn(Schedulers.io(), strange);
  }

  @Override
  public final boolean isStrange(final String targetId) {

    getStrange().listener(new LYTValueCallBack<List<LYTFStrange>>() {
      @Override
      public void onError(Throwable error) {
        isStrange = false;
      }

      @Override
      public void onSuccess(List<LYTFStrange> lytFStrange) {
        if (lytFStrange.size() > 0) {
          List<String> strange = new ArrayList<String>();
          for (LYTFStrange strangeUser : lytFStrange) {
            strange.add(strangeUser.getUserId());

          }
          // Compares the target against the userId of each list entry; an empty list or an error
          // sets the flag to false.
          if (strange.contains(targetId)) {
            isStrange = true;
          } else {
            isStrange = false;
          }
        } else {
          isStrange = false;
        }

      }
    });
    return isStrange;

  }

  @Override
  public final LYTZUserManager setStrange(String targetId) {
    LYTStrange strange = new LYTStrange();
    strange.setUserId(LYTPlugins.getChatConfigPrivate().getUserId());
    strange.setTargetId(targetId);
    return subscribeOn(Schedulers.io(), strange);
  }

  @Override
  public final LYTZUserManager setUserReceiveType(int type) {
    LYTUserReceive receive = new LYTUserReceive();
    receive.setUserId(LYTPlugins.getChatConfigPrivate().getUserId());
    receive.setReceiveType(type);
    return userReceivesubscribeOn(Schedulers.io(), receive);
  }

  public void subscribeActual(LYTListener lytListener) {

  }

  /**
   * Null pointer exceptions are rethrown as they are, and any other throwable is wrapped as the
   * cause of a NullPointerException, so only that one unchecked type leaves this method.
   */
  private final <T> void subscribe(LYTListener<T> s) {
    ObjectHelper.requireNonNull(s, "s is null");
    try {
      subscribeActual(LYTPlugins.onSubscribe(s));
    } catch (NullPointerException npe) { // NOPMD
      throw npe;
    } catch (Throwable e) {
      NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
      npe.initCause(e);
      throw npe;
    }
  }

  /*
   * 登录
   */
  private final LYTZUserManager subscribeOn(Scheduler scheduler, String userId) {
    ObjectHelper.requireNonNull(scheduler, "scheduler");
    return LYTPlugins.onAssembly(new LoginSubscribeOn(scheduler, userId));
  }

  /**
   * 退出登录
   *
   * @param scheduler
   * @param userId
   */
  private LYTZUserManager exitSubscribeOn(Scheduler scheduler, String userId) {
    ObjectHelper.requireNonNull(scheduler, "scheduler");
    LYTClient.get().getMQTTManager().close();
    return LYTPlugins.onAssembly(new ExitSubscribeOn(scheduler, userId));
  }

  /**
   * Used both for the app run status and for the push device token, with the bean type telling
   * them apart.
   */
  private final LYTZUserManager appSubscribeOn(Scheduler scheduler, LYTBaseBean baseBean) {
    ObjectHelper.requireNonNull(scheduler, "scheduler");
    return LYTPlugins.onAssembly(new AppStatusSubscribeOn(scheduler, baseBean));
  }


  /**
   * getStrange, delStrange and setStrange all share this strange operation, and only the bean type
   * tells them apart.
   */
  private final LYTZUserManager subscribeOn(Scheduler scheduler, LYTBaseBean baseBean) {
    ObjectHelper.requireNonNull(scheduler, "scheduler");
    return LYTPlugins.onAssembly(new StrangeSubscribeOn(scheduler, baseBean));
  }

  private final LYTZUserManager userReceivesubscribeOn(Scheduler scheduler, LYTBaseBean baseBean) {
    ObjectHelper.requireNonNull(scheduler, "scheduler");
    return LYTPlugins.onAssembly(new UserReceiveTypeSubscribeOn(scheduler, baseBean));
  }

  @Override
  public final void subListener(LYTListener lytListener) {
    subscribe(lytListener);
  }


  /**
   * The listener overloads all funnel into subListener and so into subscribe().
   */
  public final void listener(LYTLoginListener lytLoginListener) {
    subListener(lytLoginListener);
  }

  public final void listener(LYTResponseListener lytResponseListener) {
    subListener(lytResponseListener);
  }

  public final void listener(LYTValueCallBack<? super List<LYTFStrange>> lytValueCallBack) {
    subListener(lytValueCallBack);
  }


}
