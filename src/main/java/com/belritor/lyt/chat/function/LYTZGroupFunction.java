/*
 * Lets a caller attach a group result callback through five listener overloads, picked at compile
 * time by the callback type: created group info, a group list, a member list, a plain response or
 * local conversations.
 */
package com.belritor.lyt.chat.function;

import com.belritor.lyt.chat.bean.LYTConversation;
import com.belritor.lyt.chat.bean.group.LYTGroupInfo;
import com.belritor.lyt.chat.bean.group.LYTGroupMemberInfo;
import com.belritor.lyt.chat.manager.callback.LYTCreateGroupCallback;
import com.belritor.lyt.chat.manager.callback.LYTGroupListCallback;
import com.belritor.lyt.chat.manager.callback.LYTGroupMembersListCallback;
import com.belritor.lyt.chat.manager.callback.LYTLocalGroupListCallback;
import com.belritor.lyt.chat.manager.listener.LYTResponseListener;

import java.util.List;

public interface LYTZGroupFunction extends LYTFunction {

    void listener(LYTCreateGroupCallback<LYTGroupInfo> callBack);

    void listener(LYTGroupListCallback<List<LYTGroupInfo>> callBack);

    void listener(LYTGroupMembersListCallback<List<LYTGroupMemberInfo>> callBack);

    /**
     * LYTResponseListener is taken without a type argument, unlike the four generic callbacks.
     */
    void listener(LYTResponseListener callBack);

    void listener(LYTLocalGroupListCallback<List<LYTConversation>> callBack);
}
