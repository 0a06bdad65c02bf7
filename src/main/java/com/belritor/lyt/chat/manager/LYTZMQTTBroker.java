/*
 * Wraps a Paho-based Android MQTT client and routes traffic by topic: incoming messages and
 * delivery results go to the processor registered for that exact topic, with an optional fallback
 * for unmatched topics. Callers set the server and credentials with setMqttConnectConfig, build
 * the client with initMqttClient, then call connect. Each completed connect re-subscribes every
 * processor flagged as needing registration. A Handler runs a 60-second heartbeat timer that is
 * pushed back whenever a message arrives or a delivery completes, and disconnect stops it. One
 * registered observer hears about first connects and lost connections.
 */
package com.belritor.lyt.chat.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.manager.observer.LYTMQTTBrokerObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.subject.LYTMQTTBrokerSubject;
import com.belritor.lyt.chat.mqtt.impl.LYTMessageSendProcessor;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import com.belritor.lyt.chat.mqtt.mqttv.IMqttNetworkListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;
import com.belritor.lyt.chat.mqtt.processor.LYTTopicProcessor;
import com.belritor.lyt.chat.mqtt.req.MqttMessageReq;
import com.belritor.lyt.chat.mqtt.service.LYTMqttAndroidClient;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MQTT服务
 */

public final class LYTZMQTTBroker implements LYTMQTTBrokerSubject {


  private static final String TAG = LYTZMQTTBroker.class.getSimpleName();


  /**
   * Holds at most one observer: registerObserver replaces it, and it stays null until an observer
   * of the broker type is registered.
   */
  private LYTMQTTBrokerObserver lytmqttBrokerObserver;


  /**
   * Set by disconnect() and consumed once in connectionLost, which resets it and drops the client
   * reference so that a later initMqttClient builds a fresh client.
   */
  private boolean needNotReconnect; //标记主动断开连接

  /**
   * Built once and reused for every connect; setMqttConnectConfig() changes it in place, so
   * changes apply from the next connect.
   */
  private MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
  /**
   * Read only by initMqttClient when it builds the client, so changing these after the client
   * exists has no effect until a new client is built.
   */
  private String serverUri = null;
  private String clientId = null;
  private LYTMqttAndroidClient mqttAndroidClient;
  /**
   * Keyed by topic string, at most one processor per topic; it is read from the MQTT callbacks as
   * well as by callers, and as a ConcurrentHashMap it rejects null keys and values.
   */
  private ConcurrentHashMap<String, LYTTopicProcessor> topicProcessorMap = new ConcurrentHashMap<>();
  /**
   * Receives messages whose topic has no entry in topicProcessorMap; while it is null such
   * messages are dropped.
   */
  private LYTTopicProcessor unknownTopicProcessor;


  /**
   * With a clean session the server keeps no subscriptions between connects, which is why
   * connectComplete subscribes again each time; the 15-second connection timeout equals the wait
   * in connect().
   */
  public LYTZMQTTBroker() {
    //自动重连
    mqttConnectOptions.setAutomaticReconnect(true);
    //清除会话
    mqttConnectOptions.setCleanSession(true);
    //连接超时时间，秒
    mqttConnectOptions.setConnectionTimeout(15);
    //心跳包发送间隔时间
    mqttConnectOptions.setKeepAliveInterval(60);
  }


  /***
   * 客户端设置相应的回调函数
   */
  public MqttCallback mqttCallback = new MqttCallbackExtended() {

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
      // Applied on every connect: up to 100 messages published while offline are held in memory
      // only, and with deleteOldestMessages false a full buffer refuses new publishes instead of
      // dropping the oldest.
      DisconnectedBufferOptions bufferOptions = new DisconnectedBufferOptions();
      bufferOptions.setBufferEnabled(true);
      bufferOptions.setBufferSize(100);
      bufferOptions.setPersistBuffer(false);
      bufferOptions.setDeleteOldestMessages(false);
      mqttAndroidClient.setBufferOpts(bufferOptions);
      // Automatic reconnects are only logged; the observer is told about success only on a first
      // connect.
      if (reconnect) {
        Log.d(TAG, "Reconnected to : " + serverURI);
      } else {

        if (lytmqttBrokerObserver != null) {
          lytmqttBrokerObserver.onLYTClientConnectionSuccess();
        }

        Log.d(TAG, "Connected to: " + serverURI);
      }
      //连接成功后批量订阅
      batchSubscribe();
    }

    @Override
    public void connectionLost(Throwable cause) {
      // Only a non-null cause reaches the observer, as an error with code 300; a null cause is
      // only logged.
      if (cause != null) {
        cause.printStackTrace();
        if (lytmqttBrokerObserver != null) {
          lytmqttBrokerObserver.onLYTClientConnectionError(
                  LYTHttpPlugins.getLYTError(300, "The Connection was lost")
          );
        }
      }
      Log.e("mqtt", "The Connection was lost.");

      // A loss that follows a disconnect() call clears the client, so isConnected() is false and
      // initMqttClient builds a new client rather than reusing this one.
      if (needNotReconnect) {
        needNotReconnect = false;
        mqttAndroidClient = null;
      }
    }


    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
      try {
        // Any incoming message pushes the heartbeat back to 60 seconds from now, so heartbeats go
        // out only after a full minute without traffic.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 60000);

        // Decoded with the platform default charset, which is UTF-8 on Android.
        String payloadMsg = new String(message.getPayload());

        processMessageArrived(topic, payloadMsg);
      } catch (Exception e) {
        // Exceptions from processors are swallowed here, because Paho closes the connection when
        // messageArrived throws.
        e.printStackTrace();
      }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

      handler.removeCallbacks(runnable);
      handler.postDelayed(runnable, 60000);

      try {
        Log.d(TAG, "deliveryComplete: isComplete=" + token.isComplete() + ",exception=" + token.getException());
        // The user context is the MqttMessageReq that publishMessage passed to publish; a null
        // exception on the token means delivery succeeded.
        MqttMessageReq mqttMessage = (MqttMessageReq) token.getUserContext();
        if (mqttMessage != null) {
          String topic = mqttMessage.getTopic();
          LYTTopicProcessor processor = topicProcessorMap.get(topic);
          if (processor != null) {
            processor.onPublishMessage(mqttMessage, token.getException());
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  };


  /**
   * Collects every processor flagged isNeedRegTopic and subscribes them all in one request. Topics
   * and QoS values are appended in the same loop, so index i of each array belongs to the same
   * processor; for example, entries "a"(qos 1) and "b"(qos 2) give ["a","b"] and [1,2]. With no
   * flagged processor no request is sent.
   */
  private void batchSubscribe() {
    Set<Map.Entry<String, LYTTopicProcessor>> set = topicProcessorMap.entrySet();


    List<String> topicList = new ArrayList<>();
    List<Integer> qosList = new ArrayList<>();
    for (Map.Entry<String, LYTTopicProcessor> processorEntry : set) {
      if (processorEntry.getValue().isNeedRegTopic()) {
        topicList.add(processorEntry.getValue().getTopic());
        qosList.add(processorEntry.getValue().getQos());
      }
    }
    int[] qos = new int[qosList.size()];
    for (int i = 0; i < qosList.size(); i++) {
      qos[i] = qosList.get(i);
    }

    try {
      if (!topicList.isEmpty()) {
        mqttAndroidClient.subscribe(
                topicList.toArray(new String[]{}), qos, null, new IMqttActionListener() {
                  @Override
                  public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d(TAG, "batchSubscribe to : " + Arrays.toString(asyncActionToken.getTopics()));
                  }

                  @Override
                  public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.d(TAG, "batchSubscribe to : " + asyncActionToken);
                    exception.printStackTrace();
                  }
                }
        );
      }
    } catch (Exception e) {
      // Failures here, including a client that is still null, are only printed; the next completed
      // connect tries the whole batch again.
      e.printStackTrace();
    }
  }


  /**
   * Looks up the exact topic string; a topic with no entry goes to unknownTopicProcessor, or is
   * dropped when none is set.
   */
  private void processMessageArrived(String topic, String msg) {
    LYTTopicProcessor processor = topicProcessorMap.get(topic);
    if (processor != null) {
      Log.e("processMessageArrived", "接收消息主题::" + topic + "::<<<接收消息>>>>:::" + msg);
      processor.onReceiveMessage(msg);
    } else {
      if (unknownTopicProcessor != null) {
        unknownTopicProcessor.onReceiveMessage(msg);
      }
    }
  }

  /**
   * 设置连接信息
   */
  public final void setMqttConnectConfig(String serverUri, String clientId,
                                         String username, String password) {

    // These are used only when initMqttClient next builds a client, while username and password go
    // into the shared options and take effect from the next connect.
    this.serverUri = serverUri;
    this.clientId = clientId;
    // A null username or password leaves the value set by an earlier call.
    if (username != null) {
      mqttConnectOptions.setUserName(username);
    }
    if (password != null) {
      mqttConnectOptions.setPassword(password.toCharArray());
    }
  }

  /**
   * 添加一个主题处理器
   *
   * @param processor 主题处理器
   * @return 是否添加成功
   */
  public final boolean addTopicProcessor(LYTTopicProcessor processor) {
    boolean result = false;
    // Refuses an empty topic or one that already has a processor, and keeps the existing
    // processor; for example, adding two processors for "a" returns true, then false.
    if (!TextUtils.isEmpty(processor.getTopic()) && !topicProcessorMap.containsKey(processor.getTopic())) {
      topicProcessorMap.put(processor.getTopic(), processor);
      result = true;
    }
    return result;
  }

  /**
   * 一些未知的、无法找到正确处理器的主题
   *
   * @param unknownTopicProcessor 处理器
   */
  public final void setUnknownTopicProcessor(LYTTopicProcessor unknownTopicProcessor) {
    this.unknownTopicProcessor = unknownTopicProcessor;
  }

  /**
   * 移除一个主题处理器
   *
   * @param topic 主题topic
   * @return 是否移除成功
   */
  public final boolean removeTopicProcessor(String topic) {
    boolean result = false;
    // Only removes the local entry; no unsubscribe request reaches the server, so messages on that
    // topic then go to unknownTopicProcessor.
    if (!TextUtils.isEmpty(topic) && topicProcessorMap.containsKey(topic)) {
      topicProcessorMap.remove(topic);
      result = true;
    }
    return result;
  }

  /**
   * 清除所有主题处理器
   */
  public final void clearTopicProcessor() {
    // Local only, like removeTopicProcessor: server-side subscriptions stay until the session
    // ends.
    topicProcessorMap.clear();
  }

  /**
   * 初始化MqttAndroidClient
   */
  public final void initMqttClient(Context context) {

    // The client is built at most once; later calls only report its connection state to the
    // observer.
    if (mqttAndroidClient == null) {
      // Message persistence for the client lives in an mqtt_cache folder under the app's private
      // files directory.
      File cacheDir = new File(context.getFilesDir(), "/mqtt_cache/");
      if (!cacheDir.exists()) {
        cacheDir.mkdirs();
      }
      // With an empty clientId no client is built, so connect() takes its null-client path.
      if (!TextUtils.isEmpty(this.clientId)) {


        mqttAndroidClient = new LYTMqttAndroidClient(context, this.serverUri,
                this.clientId, new MqttDefaultFilePersistence(cacheDir.getAbsolutePath()));

        // Routes all connection, message and delivery events through mqttCallback above.
        mqttAndroidClient.setCallback(mqttCallback);
      }
    } else {

      // An existing client reports success when it is connected and an error when it is not.
      if (lytmqttBrokerObserver != null) {
        if (mqttAndroidClient.isConnected()) {
          lytmqttBrokerObserver.onLYTClientConnectionSuccess();
        } else {
          lytmqttBrokerObserver.onLYTClientConnectionError(
                  LYTHttpPlugins.getLYTError(300, "mqttAndroidClient  is null"));
        }
      }

      // Logged on every call that finds an existing client, connected or not.
      Log.d("LYTZMQTTBroker", ">连接成功>");
    }
  }


  /**
   * 对一个主题进行订阅，该主题已有处理器时沿用已有处理器，仅在已连接时向服务端订阅。
   *
   * @param processor 主题处理器
   */
  public final void subscribe(LYTTopicProcessor processor) {
    // An empty topic is ignored entirely.
    if (!TextUtils.isEmpty(processor.getTopic())) {
      LYTTopicProcessor dbProcessor = topicProcessorMap.get(processor.getTopic());
      // An already registered processor wins, so the success and failure callbacks go to it rather
      // than to the argument.
      if (dbProcessor != null) {
        processor = dbProcessor;
      } else {
        topicProcessorMap.put(processor.getTopic(), processor);
      }
      try {
        //仅在已连接时订阅
        if (isConnected()) {
          // The processor travels as the token's user context and is read back in the listener.
          // When not connected, the processor stays in the map and batchSubscribe picks it up on
          // the next connect if it is flagged isNeedRegTopic.
          mqttAndroidClient.subscribe(processor.getTopic(), processor.getQos(),
                  processor, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                      LYTTopicProcessor processor = (LYTTopicProcessor) asyncActionToken.getUserContext();
                      if (processor != null) {
                        processor.onSubscribe(null);
                      } else {
                        subscribe(processor);
                      }
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                      if (exception != null) {
                        exception.printStackTrace();
                      }
                      LYTTopicProcessor processor = (LYTTopicProcessor) asyncActionToken.getUserContext();
                      if (processor != null) {
                        processor.onSubscribe(exception);
                      }

                      // A failed subscribe is retried at once, again and again, for as long as the
                      // client remains connected.
                      if (isConnected()) {
                        subscribe(processor);
                      }
                    }


                  });
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * 获取需要注册主题的处理器
   *
   * @return 主题处理器列表
   */
  public final List<LYTTopicProcessor> getSubscribedTopics() {
    // Returns a new list on each call, in the map's iteration order, holding only processors
    // flagged isNeedRegTopic.
    Set<Map.Entry<String, LYTTopicProcessor>> set = topicProcessorMap.entrySet();
    List<LYTTopicProcessor> topicProcessorList = new ArrayList<>();
    for (Map.Entry<String, LYTTopicProcessor> processorEntry : set) {
      if (processorEntry.getValue().isNeedRegTopic()) {
        topicProcessorList.add(processorEntry.getValue());
      }
    }
    return topicProcessorList;
  }

  /**
   * 取消一个主题的订阅，如果没有就不管了
   *
   * @param topic 主题头
   */
  public final void unsubscribe(final String topic) {
    if (!TextUtils.isEmpty(topic)) {
      // Topics without a local processor are skipped, and no request is sent for them.
      if (topicProcessorMap.containsKey(topic)) {
        try {
          mqttAndroidClient.unsubscribe(topic, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
              LYTTopicProcessor processor = topicProcessorMap.get(topic);
              if (processor != null) {
                if (processor.isNeedRegTopic()) {
                  // After a successful unsubscribe only processors flagged isNeedRegTopic leave
                  // the map; the others stay registered and are still notified.
                  topicProcessorMap.remove(topic);
                }
                processor.onUnsubscribe(null);
              }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
              LYTTopicProcessor processor = topicProcessorMap.get(topic);
              if (processor != null) {
                processor.onUnsubscribe(exception);
              }
            }
          });
        } catch (Exception e) {
          // This also catches a null client, in which case no processor is notified.
          e.printStackTrace();
        }

      }
    }
  }

  /**
   * Paho's connect options take no network listener, so the listener is not kept.
   */
  public final void setIMqttNetworkListener(IMqttNetworkListener listener) {
  }

  /**
   * 发布一个消息，服务质量为2
   *
   * @param mqttMessageReq 要发布的消息
   * @return 始终为false
   */
  public final boolean publishMessage(MqttMessageReq mqttMessageReq) {

    // A null request, topic or content publishes nothing and notifies no one.
    if (mqttMessageReq != null && mqttMessageReq.getTopic() != null && mqttMessageReq.getContent() != null) {
      //connect
      if (!isConnected()) {
        // Blocks for up to 15 seconds while connecting.
        connect();
      }

      if (isConnected()) {
        MqttMessage message = new MqttMessage();
        // QoS 2 asks for exactly-once delivery; the payload bytes use the platform default
        // charset.
        message.setQos(2);
        message.setPayload(mqttMessageReq.getContent().getBytes());
        try {
          // Blocks for up to 30 seconds; a successful outcome reaches the topic's processor
          // through deliveryComplete, using the request passed as user context.
          mqttAndroidClient.publish(mqttMessageReq.getTopic(), message, mqttMessageReq, null).waitForCompletion(30 * 1000);
        } catch (MqttException e) {
          e.printStackTrace();
          // A failed publish goes to the processor of its topic, as deliveryComplete() does.
          LYTTopicProcessor processor = topicProcessorMap.get(mqttMessageReq.getTopic());
          if (processor != null) {
            processor.onPublishMessage(mqttMessageReq, e);
          }
        }
      } else {
        // When still offline, the error goes to every LYTMessageSendProcessor in the map, not only
        // to the processor of this topic.
        Exception e = new RuntimeException("mqtt is not connected");
        Collection<LYTTopicProcessor> list = topicProcessorMap.values();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
          Object obj = iterator.next();
          if (obj instanceof LYTMessageSendProcessor) {
            LYTMessageSendProcessor processor = (LYTMessageSendProcessor) obj;
            processor.onPublishMessage(mqttMessageReq, e);
          }
        }
      }
    }
    return false;
  }

  /**
   * Bound to the looper of the thread that constructs the broker, so the heartbeat runs on that
   * thread.
   */
  private Handler handler = new Handler();
  /**
   * Sends an empty heartbeat through the client's MQTT manager and then reposts itself, so once
   * started it fires every 60 seconds until removeCallbacks stops it.
   */
  final Runnable runnable = new Runnable() {

    @Override
    public void run() {
      Log.e("MainActivity", "计时器");
      LYTClient.get().getMQTTManager().sendHeartbeatMessage("");
      handler.postDelayed(this, 60000);
    }

  };

  /**
   * Starts the heartbeat timer. Each call adds another pending run, and the next message or
   * delivery callback removes them all before posting one.
   */
  public final void postDelayed() {
    if (handler != null && runnable != null) {
      handler.postDelayed(runnable, 60000);
    }
  }


  //connect
  public final boolean connect() {
    // With a client, this waits up to 15 seconds for connect and returns true unless it throws,
    // for example on a timeout. Without one, it hands off to the manager's onMqttConnect and
    // returns true without knowing the result.
    boolean flag = true;
    try {
      if (mqttAndroidClient != null) {
        mqttAndroidClient.connect(mqttConnectOptions).waitForCompletion(15000);
      } else if (mqttAndroidClient == null) {
        LYTPlugins.getClient().getMQTTManager().onMqttConnect();
      } else {
        flag = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      flag = false;
    }
    return flag;
  }

  //disconnect
  public final void disconnect() {
    // Does nothing when no client exists; otherwise it waits without a time limit for the
    // disconnect to finish.
    if (mqttAndroidClient != null) {
      //标记主动断开连接
      needNotReconnect = true;
      // The heartbeat stops with the connection.
      handler.removeCallbacks(runnable);
      try {
        Log.e("toast", "主动断开连接");
        // Waits for the disconnect to finish, so a connect queued after close() is not refused.
        mqttAndroidClient.disconnect().waitForCompletion();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  //close
  public final void close() {
    disconnect();
  }

  public final void unBindService() {
    if (mqttAndroidClient != null) {
      // Releases the Android resources the client registered, but keeps the client reference, so
      // isConnected() still consults it.
      mqttAndroidClient.unregisterResources();
    }
  }

  /**
   * False both when no client has been built and when connectionLost has dropped the client after
   * a disconnect.
   */
  public final boolean isConnected() {
    return mqttAndroidClient != null && mqttAndroidClient.isConnected();
  }


  @Override
  public final void registerObserver(LYTObserver observer) {
    // Observers of any other type are silently ignored.
    if (observer instanceof LYTMQTTBrokerObserver) {
      lytmqttBrokerObserver = (LYTMQTTBrokerObserver) observer;
    }
  }

  @Override
  public final void removeObserver(LYTObserver observer) {
  }
}
