// Stand-in for the umeng push SDK's PushAgent: binds aliases in memory (there is no push service here).
package com.umeng.message;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {

    private static PushAgent sInstance;
    private final Map<String, String> mAliases = new HashMap<>();

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void addAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        boolean ok = !TextUtils.isEmpty(alias) && !TextUtils.isEmpty(aliasType);
        if (ok) {
            synchronized (mAliases) {
                mAliases.put(aliasType, alias);
            }
        }
        // Answers at once on the caller's thread, whereas umeng's SDK reports the result later,
        // after the alias request has gone to its server.
        callBack.onMessage(ok, ok ? "alias " + alias + " bound to " + aliasType : "alias or type empty");
    }

    public String getAlias(String aliasType) {
        synchronized (mAliases) {
            return mAliases.get(aliasType);
        }
    }
}
