/*
 * Sends stranger-related requests to the HTTP API on a scheduler worker, choosing the request by
 * the runtime type of the bean given at construction. subscribeActual stores the observer in one
 * of two fields and schedules a single Runnable. That Runnable enqueues the API call, parses the
 * JSON string reply through LYTHttpPlugins and reports to the stored listener. Add and delete
 * parse the reply into a LYTResultInfo and report a bare success, while the list query parses an
 * array of LYTFStrange and passes the list on.
 */
package com.belritor.lyt.chat.manager.subscribeon;

import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import com.belritor.lyt.chat.bean.LYTBaseBean;
import com.belritor.lyt.chat.bean.LYTResultInfo;
import com.belritor.lyt.chat.bean.user.LYTFStrange;
import com.belritor.lyt.chat.bean.user.LYTStrange;
import com.belritor.lyt.chat.bean.user.LYTYStrange;
import com.belritor.lyt.chat.internal.Scheduler;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.LYTZUserManager;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;
import com.belritor.lyt.chat.manager.listener.LYTValueCallBack;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

import java.util.List;

/**
 * Handles stranger requests. A LYTStrange bean sends the add request, a LYTYStrange bean the
 * removal, and a LYTFStrange bean fetches the stranger list.
 */
public class StrangeSubscribeOn extends LYTZUserManager {

    /**
     * A new Worker is created from it on each subscribeActual call.
     */
    private final Scheduler scheduler;
    /**
     * Sent unchanged as the request for add and delete; the list query never reads it.
     */
    private final LYTBaseBean lytBaseBean;
    /**
     * Both listener fields are written in subscribeActual and read only when a response arrives. A
     * second subscribe on the same instance therefore replaces the listener that earlier pending
     * requests will report to.
     */
    private LYTResponseListener lytResponseListener;
    private LYTValueCallBack lytValueCallBack;

    public StrangeSubscribeOn(Scheduler scheduler, LYTBaseBean lytBaseBean) {
        this.scheduler = scheduler;
        this.lytBaseBean = lytBaseBean;
    }


    @Override
    public void subscribeActual(LYTListener lytListener) {
        Scheduler.Worker worker = scheduler.createWorker();
        // The add and delete requests report through LYTResponseListener, and the list query
        // reports through LYTValueCallBack. Neither field is null-checked, so the observer type
        // must match the bean type. It is set before the request is scheduled.
        if (lytListener instanceof LYTResponseListener) {
            this.lytResponseListener = (LYTResponseListener) lytListener;
        } else if (lytListener instanceof LYTValueCallBack) {
            this.lytValueCallBack = (LYTValueCallBack) lytListener;
        }
        // Branches are tested in order and the first matching bean type wins. A bean of none of
        // these types schedules nothing.
        if (lytBaseBean instanceof LYTStrange) {
            worker.schedule(new AddStrangeSubscriber());
        } else if (lytBaseBean instanceof LYTFStrange) {
            worker.schedule(new FindStrangeSubscriber());
        } else if (lytBaseBean instanceof LYTYStrange) {
            worker.schedule(new DelStrangeSubscriber());
        }
    }

    /**
     * 删除陌生人
     */
    private class DelStrangeSubscriber implements Runnable {
        @Override
        public void run() {
            // Removal goes through the delBlacklist endpoint, with the whole bean as the request.
            LYTPlugins.getApi().delBlacklist(lytBaseBean).enqueue(new APICallBack<String>() {
                @Override
                public void doSuccessCallback(Headers headers, String response) {
                    // The parsed LYTResultInfo is not inspected; reaching onResponseSuccess is
                    // reported as success.
                    LYTHttpPlugins.serializationObjects2(response, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                        @Override
                        public void onResponseError(Throwable e) {
                            lytResponseListener.onError(e);
                        }

                        @Override
                        public void onResponseSuccess(LYTResultInfo lytResultInfo) {
                            lytResponseListener.onSuccess();
                        }
                    });
                }

                @Override
                public void doFailureCallback(int responseCode, Headers headers, String response, Throwable t) {
                    // Only the Throwable is forwarded; responseCode and the response body are not
                    // passed on.
                    lytResponseListener.onError(t);
                }
            });
        }
    }

    /**
     * 查询陌生人列表
     */
    private class FindStrangeSubscriber implements Runnable {
        @Override
        public void run() {
            // The call takes no argument; on this path the bean only serves to select this
            // Runnable.
            LYTPlugins.getApi().getStrange()
                    .enqueue(new APICallBack<String>() {
                        @Override
                        public void doSuccessCallback(Headers headers, String response) {
                            // serializationArray2 produces a List of LYTFStrange, which is handed
                            // to the callback unchanged.
                            LYTHttpPlugins.serializationArray2(response, LYTFStrange.class, new LYTHttpPlugins.OnResponseListener<List<LYTFStrange>>() {
                                @Override
                                public void onResponseError(Throwable e) {
                                    lytValueCallBack.onError(e);
                                }

                                @Override
                                public void onResponseSuccess(List<LYTFStrange> lytFStranges) {
                                    lytValueCallBack.onSuccess(lytFStranges);
                                }
                            });
                        }

                        @Override
                        public void doFailureCallback(int responseCode, Headers headers, String response, Throwable t) {
                            lytValueCallBack.onError(t);
                        }
                    });
        }
    }

    /**
     * 添加陌生人
     */
    private class AddStrangeSubscriber implements Runnable {
        @Override
        public void run() {
            // The add request uses the same response handling as removal and differs only in the
            // endpoint.
            LYTPlugins.getApi().strange(lytBaseBean)
                    .enqueue(new APICallBack<String>() {
                        @Override
                        public void doSuccessCallback(Headers headers, String response) {
                            LYTHttpPlugins.serializationObjects2(response, LYTResultInfo.class, new LYTHttpPlugins.OnResponseListener<LYTResultInfo>() {
                                @Override
                                public void onResponseError(Throwable e) {
                                    lytResponseListener.onError(e);
                                }

                                @Override
                                public void onResponseSuccess(LYTResultInfo lytResultInfo) {
                                    // As with removal, the LYTResultInfo content is not read
                                    // before success is reported.
                                    lytResponseListener.onSuccess();
                                }
                            });
                        }

                        @Override
                        public void doFailureCallback(int responseCode, Headers headers, String response, Throwable t) {
                            lytResponseListener.onError(t);
                        }
                    });
        }
    }



}
