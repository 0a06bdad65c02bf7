/*
 * Wraps an LYTZMQTTBroker client so that publish, subscribe, unsubscribe, connect and close run
 * one at a time on a dedicated HandlerThread, in the order they were posted. Those public methods
 * only post a numbered message, and the callback does the client work, connecting on demand and
 * printing any exception instead of passing it on. Topic-processor bookkeeping, state queries and
 * configuration call the client directly on the caller's thread. Connection success and error
 * reports from the client are forwarded to a single registered LYTMQTTObserver.
 */
package com.belritor.lyt.chat.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.belritor.lyt.chat.manager.observer.LYTMQTTBrokerObserver;
import com.belritor.lyt.chat.manager.observer.LYTMQTTObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.subject.LYTMQTTBrokerSubject;
import com.belritor.lyt.chat.mqtt.mqttv.IMqttNetworkListener;
import com.belritor.lyt.chat.mqtt.processor.LYTTopicProcessor;
import com.belritor.lyt.chat.mqtt.req.MqttMessageReq;

import java.util.List;

public final class LYTMQTTBroker implements LYTMQTTBrokerObserver, LYTMQTTBrokerSubject {
    private static final String TAG = LYTMQTTBroker.class.getSimpleName();
    protected Context mApplication;
    private LYTZMQTTBroker mLYTZMQTTBroker;
    /**
     * Message codes: 1 publishes an MqttMessageReq, 2 subscribes an LYTTopicProcessor, 3
     * unsubscribes a topic string, 4 only connects, and 5 closes the client and clears its
     * processors. A message whose obj has the wrong type is dropped. Returning true tells Handler
     * not to run its own handleMessage.
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj instanceof MqttMessageReq) {
                        MqttMessageReq mqttMessage = (MqttMessageReq) msg.obj;
                        try {
                            // The client connects on demand before each operation. publishMessage
                            // reports a failed publish to the processor of its topic.
                            if (!mLYTZMQTTBroker.isConnected()) {
                                mLYTZMQTTBroker.connect();
                            }
                            mLYTZMQTTBroker.publishMessage(mqttMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case 2:
                    if (msg.obj instanceof LYTTopicProcessor) {
                        LYTTopicProcessor topicProcessor = (LYTTopicProcessor) msg.obj;
                        try {
                            if (!mLYTZMQTTBroker.isConnected()) {
                                mLYTZMQTTBroker.connect();
                            }
                            mLYTZMQTTBroker.subscribe(topicProcessor);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case 3:
                    if (msg.obj instanceof String) {
                        String topic = (String) msg.obj;
                        try {
                            if (!mLYTZMQTTBroker.isConnected()) {
                                mLYTZMQTTBroker.connect();
                            }
                            mLYTZMQTTBroker.unsubscribe(topic);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case 4:
                    try {
                        if (!mLYTZMQTTBroker.isConnected()) {
                            mLYTZMQTTBroker.connect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    try {
                        // Close runs before the processors are cleared. If close throws, the
                        // clearing is skipped.
                        mLYTZMQTTBroker.close();
                        mLYTZMQTTBroker.clearTopicProcessor();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return true;
        }
    };
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private LYTMQTTBrokerListener lytmqttBrokerListener;
    private LYTMQTTObserver lytmqttObserver;


    public LYTMQTTBroker(Context application) {
        // The broker registers as the client's observer first, so that connection results are
        // relayed to lytmqttObserver.
        mLYTZMQTTBroker = new LYTZMQTTBroker();
        mLYTZMQTTBroker.registerObserver(this);
        this.mApplication = application;
        // In android.os.Process terms, priority 10 is THREAD_PRIORITY_BACKGROUND.
        mHandlerThread = new HandlerThread("mqtt connect thread", 10);
        mHandlerThread.start();
        // The handler is bound to that thread's looper, so every posted operation runs there
        // serially and never on the caller's thread.
        mHandler = new Handler(mHandlerThread.getLooper(), mCallback);
    }

    public final boolean addTopicProcessor(LYTTopicProcessor topicProcessor) {
        // This runs directly on the calling thread, unlike subscribe, which is queued.
        return mLYTZMQTTBroker.addTopicProcessor(topicProcessor);
    }

    public final void close() {
        if (mHandler != null) {
            // Close is queued behind any pending messages, so earlier publishes and subscriptions
            // are attempted before the client closes.
            mHandler.obtainMessage(5).sendToTarget();
        }
    }

    public final void connect() {
        if (mLYTZMQTTBroker != null) {
            // Only posts code 4 and returns at once; the outcome arrives later through
            // onLYTClientConnectionSuccess or onLYTClientConnectionError.
            requestConnect();
        }
    }

    public final List<LYTTopicProcessor> getSubscribedTopics() {
        return mLYTZMQTTBroker.getSubscribedTopics();
    }

    public final boolean isConnected() {
        return mLYTZMQTTBroker.isConnected();
    }

    @Override
    public final void onLYTClientConnectionError(Throwable error) {
        if (lytmqttObserver != null) {
            this.lytmqttObserver.onLYTClientConnectionError(error);
        }
    }

    @Override
    public final void onLYTClientConnectionSuccess() {
        if (lytmqttObserver != null) {
            this.lytmqttObserver.onLYTClientConnectionSuccess();
        }
    }

    public final void postDelayed() {
        mLYTZMQTTBroker.postDelayed();
    }

    @Override
    public final void registerObserver(LYTObserver Observer) {
        if (Observer instanceof LYTMQTTObserver) {
            this.lytmqttObserver = (LYTMQTTObserver) Observer;
        }
    }

    @Override
    public final void removeObserver(LYTObserver Observer) {
    }

    public final boolean removeTopicProcessor(String topic) {
        return mLYTZMQTTBroker.removeTopicProcessor(topic);
    }


    public final void requestConnect() {
        if (mHandler != null) {
            mHandler.obtainMessage(4).sendToTarget();
        }
    }

    public final void sendMessage(MqttMessageReq mqttMessage) {
        if (mHandler != null) {
            mHandler.obtainMessage(1, mqttMessage).sendToTarget();
        }
    }

    public final void setApplication(Context application) {
        mApplication = application;
    }


    public final void setIMqttNetworkListener(IMqttNetworkListener listener) {
        if (mLYTZMQTTBroker != null) {
            mLYTZMQTTBroker.setIMqttNetworkListener(listener);
        }
    }


    public final void setLYTMQTTBrokerListener(LYTMQTTBrokerListener lytmqttBrokerListener) {
        this.lytmqttBrokerListener = lytmqttBrokerListener;
    }

    public final void setMqttConnectConfig(String ip, String host, String userName, String pwd) {
        mLYTZMQTTBroker.setMqttConnectConfig(ip, host, userName, pwd);
        // The client is initialised only when an application context is known. A null constructor
        // argument therefore needs setApplication to be called before the connection config is
        // set.
        if (mLYTZMQTTBroker != null && mApplication != null) {
            mLYTZMQTTBroker.initMqttClient(mApplication);
        }
    }

    public final void setUnknownTopicProcessor(LYTTopicProcessor topicProcessor) {
        if (mLYTZMQTTBroker != null) {
            mLYTZMQTTBroker.setUnknownTopicProcessor(topicProcessor);
        }
    }

    /**
     * Queued with code 2. The subscription happens later on the handler thread, and a failure
     * there is only printed.
     */
    public final void subscribe(LYTTopicProcessor topicProcessor) {
        if (mHandler != null) {
            mHandler.obtainMessage(2, topicProcessor).sendToTarget();
        }
    }

    public final void unBindService() {
        mLYTZMQTTBroker.unBindService();
    }

    /**
     * Queued with code 3, so it runs after any subscribe or publish posted earlier.
     */
    public final void unsubscribe(String topic) {
        if (mHandler != null) {
            mHandler.obtainMessage(3, topic).sendToTarget();
        }
    }





    public interface LYTMQTTBrokerListener {
        void onConnected();

        void onReconnected();
    }
}
