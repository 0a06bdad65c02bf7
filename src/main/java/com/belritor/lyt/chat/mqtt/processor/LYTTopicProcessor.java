/*
 * Routes incoming MQTT topic messages to typed subject callbacks and sends receipts back for some
 * of them. Each get...Message helper checks that the subject is the kind it serves, parses the raw
 * text with Gson into a JSON array, reads the numeric type from the header, and calls one matching
 * callback. getMessageType, getGropMessage, getRoomMessage and getSimpleMessage then pass the
 * message to setReceipt. setReceipt looks the type up in three static lists built once at class
 * load. For a listed type, it may publish a reply through the MQTT manager, with a body built by
 * getReadJsonString or getReadMessageJsonString from the payload and the private chat config.
 * Subclasses supply the topic and QoS through the constructors and implement the four abstract
 * callbacks.
 */
package com.belritor.lyt.chat.mqtt.processor;

import android.text.TextUtils;

import com.belritor.lyt.chat.LYTClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.belritor.lyt.chat.bean.LYTGroupReadModel;
import com.belritor.lyt.chat.bean.LYTMUserInfo;
import com.belritor.lyt.chat.bean.chatroom.LYTAChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTCChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTJoinChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTJoinHandleChatRoom;
import com.belritor.lyt.chat.bean.chatroom.LYTLChatRoom;
import com.belritor.lyt.chat.bean.group.LYTAGroup;
import com.belritor.lyt.chat.bean.group.LYTDGroup;
import com.belritor.lyt.chat.bean.group.LYTGroupInfo;
import com.belritor.lyt.chat.bean.group.LYTLGroup;
import com.belritor.lyt.chat.bean.group.LYTOGroup;
import com.belritor.lyt.chat.bean.group.LYTUGroup;
import com.belritor.lyt.chat.bean.group.LYTUMember;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.user.LYTUserReceive;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.subject.LYTCommentTopicSubject;
import com.belritor.lyt.chat.manager.subject.LYTCustomTopicSubject;
import com.belritor.lyt.chat.manager.subject.LYTGroupTopicSubject;
import com.belritor.lyt.chat.manager.subject.LYTLeaveTopicSubject;
import com.belritor.lyt.chat.manager.subject.LYTNoticeTopicSubject;
import com.belritor.lyt.chat.manager.subject.LYTRoomTopicSubject;
import com.belritor.lyt.chat.manager.subject.LYTTopicSubject;
import com.belritor.lyt.chat.mqtt.impl.LYTSimpleTopicProcessor;
import com.belritor.lyt.chat.mqtt.impl.LYTUserNotificationTopicProcessor;
import com.belritor.lyt.chat.mqtt.req.MqttMessageReq;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Each instance holds one topic string and its QoS. All instances share the static type lists that
 * setReceipt reads. The routing helpers read the topic field when they build command messages and
 * when they derive a room name.
 */
public abstract class LYTTopicProcessor {

    /**
     * Types whose replies, when setReceipt decides to answer, go out through sendReceiveMessage
     * with a body from getReadJsonString. The list is built once when the class loads and is
     * shared by every instance.
     */
    private static List<String> messageIds = getTyList();
    /**
     * Types answered through sendReadMessage with a body from getReadJsonString. setReceipt checks
     * this list last, after messageIds and noticIds.
     */
    private static List<String> messageIds2 = getTyList2();
    /**
     * Types answered through sendReadMessage with a body from getReadMessageJsonString. Unlike the
     * other two lists, these types skip the sender check. setReceipt checks this list after
     * messageIds.
     */
    private static List<String> noticIds = getNoticTyList();
    /**
     * The flag that isNeedRegTopic returns. Both constructors set it to true, and only
     * setNeedRegTopic changes it afterwards.
     */
    private boolean needRegTopic;
    /**
     * Public and mutable. The command branches and getCustomMessage read it when each message
     * arrives, so a change affects every later message.
     */
    public String topic;
    /**
     * The QoS given at construction, returned by getQos. The one-argument constructor sets it to
     * 1.
     */
    private int qos;

    /**
     * Delegates to the two-argument constructor with QoS 1.
     */
    public LYTTopicProcessor(String topic) {
        this(topic, 1);
    }

    public LYTTopicProcessor(String topic, int qos) {
        this.topic = topic;
        this.qos = qos;
        // Every new processor starts with needRegTopic set to true. To clear it, call
        // setNeedRegTopic(false) after construction.
        setNeedRegTopic(true);
    }

    /**
     * 获取通知type列表
     *
     * @return List<String>
     */
    public static List<String> getNoticTyList() {
        // Each call returns a new list. The static noticIds field keeps its own copy made at class
        // load, so editing a returned list does not change what setReceipt checks.
        List<String> noticIds = new ArrayList<>();
        noticIds.add("2201");
        noticIds.add("2202");
        noticIds.add("2203");
        noticIds.add("2204");
        noticIds.add("2205");
        noticIds.add("2206");
        noticIds.add("2207");
        noticIds.add("2501");
        noticIds.add("2502");
        noticIds.add("2503");
        noticIds.add("2504");
        noticIds.add("2505");
        noticIds.add("2506");
        noticIds.add("2507");
        noticIds.add("2508");
        noticIds.add("2401");
        noticIds.add("2402");
        noticIds.add("2601");
        noticIds.add("999");
        return noticIds;
    }

    /**
     * Each call returns a new one-entry list. Its entry, 2580, is in none of the three static
     * lists, so a 2580 message routed by getGropMessage gets no reply from setReceipt.
     */
    public static List<String> getNoticTyList2() {
        List<String> noticIds = new ArrayList<>();
        noticIds.add("2580");
        return noticIds;
    }

    /**
     * Builds the read body for notification types as [[type], ["3", app key, current user id,
     * params[0], params[1] as a long, m]]. Unlike getReadJsonString, the third slot is always the
     * configured user id, and only the payload's first two items are read. Example: type "2201"
     * with params ["r1", "17"] and m "" gives [["2201"],["3", the app key, the user id, "r1", 17,
     * ""]].
     */
    private String getReadMessageJsonString(String type, JsonArray params, String m) {

        JSONArray jsonTop = new JSONArray();
        JSONArray messageId = new JSONArray();
        JSONArray messageInfo = new JSONArray();

        // The inner arrays are added before they are filled. JSONArray stores them by reference,
        // so the later puts still appear in the final string.
        jsonTop.put(messageId);
        jsonTop.put(messageInfo);

        messageId.put(type);

        messageInfo.put("3");
        messageInfo.put(LYTPlugins.getChatConfigPrivate().getAppkey());
        messageInfo.put(LYTPlugins.getChatConfigPrivate().getUserId());
        messageInfo.put(params.get(0).getAsString());
        // An empty params[1] becomes 0. Any other value must parse as a long, and a non-numeric
        // value throws NumberFormatException out of setReceipt. The catch in getMessageType
        // handles only JsonSyntaxException, so it does not stop this exception.
        String s = params.get(1).getAsString();
        if (TextUtils.isEmpty(s)) {
            messageInfo.put(0);
        } else {
            messageInfo.put(Long.parseLong(s));
        }

        messageInfo.put(m);
        return jsonTop.toString();
    }

    /**
     * Each call returns a new list, and the static messageIds field keeps the copy made at class
     * load. Types 1010 and 3905 are routed by the helpers below but are not in this list, so
     * setReceipt sends nothing for them.
     */
    public static List<String> getTyList() {
        List<String> tyList = new ArrayList<>();
        tyList.add("1001");
        tyList.add("1002");
        tyList.add("1003");
        tyList.add("1004");
        tyList.add("1005");
        tyList.add("1006");
        tyList.add("1007");
        tyList.add("1008");
        tyList.add("1009");
        tyList.add("1011");
        tyList.add("1012");
        tyList.add("3901");
        tyList.add("3902");
        tyList.add("3903");
        tyList.add("3904");
        tyList.add("3997");
        tyList.add("3998");
        tyList.add("3999");

        return tyList;
    }

    /**
     * Each call returns a new list. It backs messageIds2, which sends 1014 replies through
     * sendReadMessage.
     */
    public static List<String> getTyList2() {
        List<String> tyList = new ArrayList<>();
        tyList.add("1014");
        return tyList;
    }

    /**
     * Each call returns a new list holding the last seven entries of getTyList. setReceipt does
     * not read it.
     */
    public static List<String> getTyList3() {
        List<String> tyList = new ArrayList<>();
        tyList.add("3901");
        tyList.add("3902");
        tyList.add("3903");
        tyList.add("3904");
        tyList.add("3997");
        tyList.add("3998");
        tyList.add("3999");

        return tyList;
    }


    /**
     * Decides whether to answer one message. Element 0 of messageArray is an array whose first
     * item is the type. The last element is the payload, either as an array or as a JSON string
     * that is parsed into one. If the last element is neither, for example a JSON object or null,
     * nothing is sent.
     */
    private void setReceipt(JsonArray messageArray) {
        JsonArray jsonArray = null;
        // The payload is read from the end, so extra elements between the header and the payload
        // do not shift it. An empty array makes get(-1) throw.
        int size = messageArray.size();
        JsonParser jsonParser = new JsonParser();
        JsonElement element = messageArray.get(size - 1);
        if (element.isJsonArray()) {
            jsonArray = messageArray.get(size - 1).getAsJsonArray();
        } else if (element.isJsonPrimitive()) {
            // A string last element is parsed again as JSON. Malformed text throws
            // JsonSyntaxException, and valid text that is not an array throws
            // IllegalStateException from getAsJsonArray.
            jsonArray = jsonParser.parse(messageArray.get(size - 1).getAsString()).getAsJsonArray();
        }
        if (jsonArray != null) {
            // The type is compared as a string against the static lists. A numeric 1001 reads as
            // "1001" and matches, but "01001" would not.
            String mid = messageArray.get(0).getAsJsonArray().get(0).getAsString();
            if (messageIds.contains(mid)) {
                // A reply is sent unless payload item 6 equals the current user id and item 1 is
                // "3". Example: with user id "u1", a payload with "u1" at 6 and "3" at 1 gets no
                // receipt. If item 1 were "1", the receipt goes out. The payload needs at least
                // seven items here.
                if (!LYTPlugins.getChatConfigPrivate().getUserId().equals(jsonArray.get(6).getAsString()) || !"3".equals(jsonArray.get(1).getAsString())) {
                    // getReadJsonString reads payload items up to index 9, so the payload needs
                    // ten items when this branch sends.
                    LYTClient.get().getMQTTManager().sendReceiveMessage(getReadJsonString(mid, jsonArray, ""));
                }
            } else if (noticIds.contains(mid)) {
                // Notification types skip the sender check and go out as read messages built by
                // getReadMessageJsonString.
                LYTClient.get().getMQTTManager().sendReadMessage(getReadMessageJsonString(mid, jsonArray, ""));
            } else if (messageIds2.contains(mid)) {
                // Uses the same sender check as the messageIds branch, but the body is sent with
                // sendReadMessage instead of sendReceiveMessage.
                if (!LYTPlugins.getChatConfigPrivate().getUserId().equals(jsonArray.get(6).getAsString()) || !"3".equals(jsonArray.get(1).getAsString())) {
                    LYTClient.get().getMQTTManager().sendReadMessage(getReadJsonString(mid, jsonArray, ""));
                }
            }

        }
    }


    /**
     * Routes messages for a LYTLeaveTopicSubject; other subjects and null are ignored. The text is
     * either one message, detected by an array at element 0, or a batch whose elements are
     * messages stored as arrays or JSON strings. Single chat messages go to onSimpleChatMessage,
     * and chat messages in a batch go to onChatOffLineMessage.
     */
    public void getMessageType(String message, LYTTopicSubject subject) {
        // The try covers all of the routing. A syntax error in one batch element stops the loop
        // for the rest of the batch and skips the receipt step.
        try {
            //通知topic消息
            if (null != subject && subject instanceof LYTLeaveTopicSubject) {
                LYTLeaveTopicSubject leaveTopicSubject = (LYTLeaveTopicSubject) subject;
                JsonParser parser = new JsonParser();
                JsonArray messageArray = parser.parse(message).getAsJsonArray();
                // Skipping an empty array keeps the get(0) below and the size - 1 lookups from
                // failing.
                if (messageArray != null && messageArray.size() > 0) {
                    if (messageArray.get(0).isJsonArray()) {
                        // Element 0 is a JsonArray here. Gson's JsonArray.getAsInt succeeds only
                        // when that array holds exactly one element, and reads that element as the
                        // type. A header ["1001"] yields 1001, while a two-item header throws
                        // IllegalStateException.
                        int messageId = messageArray.get(0).getAsInt();
                        //消息回执
                        if (messageId == 1000) {
                            // The if-else chain runs at most one callback per message. A type with
                            // no branch, such as 1013, reaches no callback but still goes through
                            // setReceipt below.
                            leaveTopicSubject.onMessageReceipe(MessageUtils.getReceiptMessage(messageArray));
                            //普通文本消息
                        } else if (messageId >= 1001 && messageId <= 1009) {
                            // Types 1001 to 1009 and 3901 to 3905, both inclusive, go to
                            // onSimpleChatMessage in this single-message path.
                            leaveTopicSubject.onSimpleChatMessage(MessageUtils.getLYTMessage(messageArray));
                            //普通文本消息
                        } else if (messageId >= 3901 && messageId <= 3905) {
                            leaveTopicSubject.onSimpleChatMessage(MessageUtils.getLYTMessage(messageArray));
                        } else if (messageId == 1010) {
                            leaveTopicSubject.onFileReceipMessage(MessageUtils.getLYTMessage(messageArray));
                        } else if (messageId == 2201) {
                            leaveTopicSubject.onCreateChatRoom(MessageUtils.getMQTTResult(messageArray, LYTCChatRoom.class));
                        } else if (messageId == 2501) {
                            leaveTopicSubject.onCreateGroup(MessageUtils.getMQTTResult(messageArray, LYTGroupInfo.class));
                        } else if (messageId == 2401) {
                            leaveTopicSubject.onJoinChatRoom(MessageUtils.getObjectMessage(messageArray, LYTJoinChatRoom.class));
                        } else if (messageId == 2402) {
                            leaveTopicSubject.onJoinHandleChatRoom(MessageUtils.getObjectMessage(messageArray, LYTJoinHandleChatRoom.class));
                        } else if (messageId == 1998) {
                            // The processor's current topic is passed both as the callback
                            // argument and to getCMDLYTMessage.
                            leaveTopicSubject.onCMDMessage(topic, MessageUtils.getCMDLYTMessage(topic, messageArray));
                        } else if (messageId == 1999) {
                            //会话置顶的消息，暂时不处理
                        } else if (messageId >= 2100 && messageId <= 2110) {
                            // Any type from 2100 to 2110 inclusive lands here, for example 2105.
                            leaveTopicSubject.onUserState(MessageUtils.getUserNotification(messageArray));
                        } else if (messageId == 2202) {
                            leaveTopicSubject.dissolutionChatRoom(MessageUtils.getMQTTResult(messageArray, LYTCChatRoom.class));
                        } else if (messageId == 2203) {
                            leaveTopicSubject.addMemberToChatRoom(MessageUtils.getMQTTResult(messageArray, LYTAChatRoom.class));
                        } else if (messageId == 2204) {
                            leaveTopicSubject.deleteMemberToChatRoom(MessageUtils.getMQTTResult(messageArray, LYTAChatRoom.class));
                        } else if (messageId == 2205) {
                            leaveTopicSubject.onLeaveFromChatRoom(MessageUtils.getMQTTResult(messageArray, LYTLChatRoom.class));
                        } else if (messageId == 2206) {
                            leaveTopicSubject.onUpdateChatRoom(MessageUtils.getMQTTResult(messageArray, LYTCChatRoom.class));
                        } else if (messageId == 2207) {
                            //暂时不处理
                        } else if (messageId == 2502) {
                            leaveTopicSubject.dissolutionGroup(MessageUtils.getMQTTResult(messageArray, LYTDGroup.class));
                        } else if (messageId == 2503) {
                            leaveTopicSubject.addMemberToGroup(MessageUtils.getMQTTResult(messageArray, LYTAGroup.class));
                        } else if (messageId == 2504) {
                            leaveTopicSubject.deleteMemberToGroup(MessageUtils.getMQTTResult(messageArray, LYTAGroup.class));
                        } else if (messageId == 2505) {
                            leaveTopicSubject.onLeaveFromGroup(MessageUtils.getMQTTResult(messageArray, LYTLGroup.class));
                        } else if (messageId == 2506) {
                            leaveTopicSubject.onUpdaterMemberFromGroup(MessageUtils.getMQTTResult(messageArray, LYTUMember.class));
                        } else if (messageId == 2507) {
                            leaveTopicSubject.onUpdaterGroup(MessageUtils.getMQTTResult(messageArray, LYTUGroup.class));
                        } else if (messageId == 2581) {
                            // Types 2581 to 2583 are parsed as chat messages with getLYTMessage,
                            // not with getMQTTResult.
                            leaveTopicSubject.onGroupNotice(MessageUtils.getLYTMessage(messageArray));
                        } else if (messageId == 2582) {
                            leaveTopicSubject.onDeleteGroupNotice(MessageUtils.getLYTMessage(messageArray));
                        } else if (messageId == 2583) {
                            leaveTopicSubject.onSyGroupNotice(MessageUtils.getLYTMessage(messageArray));
                        } else if (messageId == 2591) {
                            // Types 2591, 2593 and 2592 share the LYTGroupReadModel payload class
                            // but reach three different callbacks.
                            leaveTopicSubject.onGroupChatModeBurn(MessageUtils.getMQTTResult(messageArray, LYTGroupReadModel.class));
                        } else if (messageId == 2593) {
                            leaveTopicSubject.onGroupChatModeNorml(MessageUtils.getMQTTResult(messageArray, LYTGroupReadModel.class));
                        } else if (messageId == 2592) {
                            leaveTopicSubject.onDeleteMessageInBurn(MessageUtils.getMQTTResult(messageArray, LYTGroupReadModel.class));
                        } else if (messageId == 2508) {
                            leaveTopicSubject.onGroupOwnerOver(MessageUtils.getMQTTResult(messageArray, LYTOGroup.class));
                        } else if (messageId == 999) {
                            // Type 999 is handled only in this single-message path. The batch loop
                            // below has no 999 branch.
                            leaveTopicSubject.onSyChatMessage(MessageUtils.getLYTMessage(messageArray));
                        } else if (messageId == 1011) {
                            leaveTopicSubject.onReadReceiptMessage(MessageUtils.getLYTMessage(messageArray));
                        } else if (messageId == 1012) {
                            leaveTopicSubject.onMassAidesMessage(MessageUtils.getLYTMessage(messageArray));
                        } else if (messageId == 1014) {
                            leaveTopicSubject.onRevokeMessage(MessageUtils.getLYTMessage(messageArray));
                        } else if (messageId == 2601) {
                            leaveTopicSubject.onReceiveTypeMessage(MessageUtils.getMQTTResult(messageArray, LYTUserReceive.class));
                        } else if (messageId == 3997) {
                            leaveTopicSubject.onLawyerOrderMessage(MessageUtils.getLYTMessage(messageArray));
                        } else if (messageId == 3998) {
                            leaveTopicSubject.onLawyerGiftMessage(MessageUtils.getLYTMessage(messageArray));
                        } else if (messageId == 3999) {
                            leaveTopicSubject.onLawyerSystemMessage(MessageUtils.getLYTMessage(messageArray));
                        }
                        // Runs after whichever branch matched, including the branches that do
                        // nothing. Whether a receipt is sent depends only on the type lists in
                        // setReceipt, not on whether a callback ran.
                        setReceipt(messageArray);
                    } else {
                        // Batch form: element 0 is not an array, so each element is treated as a
                        // whole message. String elements are parsed into arrays, so a batch may
                        // mix both forms.
                        for (int i = 0; i < messageArray.size(); i++) {
                            JsonArray tempArray;
                            //如果是json数组
                            if (messageArray.get(i).isJsonArray()) {
                                tempArray = messageArray.get(i).getAsJsonArray();
                            } else {
                                //否则按字符串解析
                                JsonParser p = new JsonParser();
                                // Calling getAsString on an object element, or parsing text that
                                // is not an array, throws here. Messages earlier in the batch have
                                // already been delivered by then.
                                tempArray = p.parse(messageArray.get(i).getAsString()).getAsJsonArray();
                            }
                            // Unlike the single path, the type is read as tempArray[0][0], so the
                            // header array may hold more than one item.
                            int messageId = tempArray.get(0).getAsJsonArray().get(0).getAsInt();
                            //消息回执
                            if (messageId == 1000) {
                                leaveTopicSubject.onMessageReceipe(MessageUtils.getReceiptMessage(tempArray));
                                //普通文本消息
                            } else if (messageId >= 1001 && messageId <= 1009) {
                                // In a batch, types 1001 to 1009 and 3901 to 3905 go to
                                // onChatOffLineMessage rather than onSimpleChatMessage.
                                leaveTopicSubject.onChatOffLineMessage(MessageUtils.getLYTMessage(tempArray));
                                //普通文本消息
                            } else if (messageId >= 3901 && messageId <= 3905) {
                                leaveTopicSubject.onChatOffLineMessage(MessageUtils.getLYTMessage(tempArray));
                            } else if (messageId == 1010) {
                                leaveTopicSubject.onFileReceipMessage(MessageUtils.getLYTMessage(tempArray));
                            } else if (messageId == 2201) {
                                leaveTopicSubject.onCreateChatRoom(MessageUtils.getMQTTResult(tempArray, LYTCChatRoom.class));
                            } else if (messageId == 2501) {
                                leaveTopicSubject.onCreateGroup(MessageUtils.getMQTTResult(tempArray, LYTGroupInfo.class));
                            } else if (messageId == 2401) {
                                leaveTopicSubject.onJoinChatRoom(MessageUtils.getObjectMessage(tempArray, LYTJoinChatRoom.class));
                            } else if (messageId == 2402) {
                                leaveTopicSubject.onJoinHandleChatRoom(MessageUtils.getObjectMessage(tempArray, LYTJoinHandleChatRoom.class));
                            } else if (messageId == 1998) {
                                leaveTopicSubject.onCMDMessage(topic, MessageUtils.getCMDLYTMessage(topic, tempArray));
                            } else if (messageId == 1999) {
                                //会话置顶的消息，暂时不处理
                            } else if (messageId >= 2100 && messageId <= 2110) {
                                leaveTopicSubject.onUserState(MessageUtils.getUserNotification(tempArray));
                            } else if (messageId == 2202) {
                                leaveTopicSubject.dissolutionChatRoom(MessageUtils.getMQTTResult(tempArray, LYTCChatRoom.class));
                            } else if (messageId == 2203) {
                                leaveTopicSubject.addMemberToChatRoom(MessageUtils.getMQTTResult(tempArray, LYTAChatRoom.class));
                            } else if (messageId == 2204) {
                                leaveTopicSubject.deleteMemberToChatRoom(MessageUtils.getMQTTResult(tempArray, LYTAChatRoom.class));
                            } else if (messageId == 2205) {
                                leaveTopicSubject.onLeaveFromChatRoom(MessageUtils.getMQTTResult(tempArray, LYTLChatRoom.class));
                            } else if (messageId == 2206) {
                                leaveTopicSubject.onUpdateChatRoom(MessageUtils.getMQTTResult(tempArray, LYTCChatRoom.class));
                            } else if (messageId == 2207) {
                                //暂时不处理
                            } else if (messageId == 2502) {
                                leaveTopicSubject.dissolutionGroup(MessageUtils.getMQTTResult(tempArray, LYTDGroup.class));
                            } else if (messageId == 2503) {
                                leaveTopicSubject.addMemberToGroup(MessageUtils.getMQTTResult(tempArray, LYTAGroup.class));
                            } else if (messageId == 2504) {
                                leaveTopicSubject.deleteMemberToGroup(MessageUtils.getMQTTResult(tempArray, LYTAGroup.class));
                            } else if (messageId == 2505) {
                                leaveTopicSubject.onLeaveFromGroup(MessageUtils.getMQTTResult(tempArray, LYTLGroup.class));
                            } else if (messageId == 2506) {
                                leaveTopicSubject.onUpdaterMemberFromGroup(MessageUtils.getMQTTResult(tempArray, LYTUMember.class));
                            } else if (messageId == 2507) {
                                leaveTopicSubject.onUpdaterGroup(MessageUtils.getMQTTResult(tempArray, LYTUGroup.class));
                            } else if (messageId == 2581) {
                                leaveTopicSubject.onGroupNotice(MessageUtils.getLYTMessage(tempArray));
                            } else if (messageId == 2582) {
                                leaveTopicSubject.onDeleteGroupNotice(MessageUtils.getLYTMessage(tempArray));
                            } else if (messageId == 2583) {
                                leaveTopicSubject.onSyGroupNotice(MessageUtils.getLYTMessage(tempArray));
                            } else if (messageId == 2591) {
                                leaveTopicSubject.onGroupChatModeBurn(MessageUtils.getMQTTResult(tempArray, LYTGroupReadModel.class));
                            } else if (messageId == 2593) {
                                leaveTopicSubject.onGroupChatModeNorml(MessageUtils.getMQTTResult(tempArray, LYTGroupReadModel.class));
                            } else if (messageId == 2592) {
                                leaveTopicSubject.onDeleteMessageInBurn(MessageUtils.getMQTTResult(tempArray, LYTGroupReadModel.class));
                            } else if (messageId == 2508) {
                                leaveTopicSubject.onGroupOwnerOver(MessageUtils.getMQTTResult(tempArray, LYTOGroup.class));
                            } else if (messageId == 1011) {
                                leaveTopicSubject.onReadReceiptMessage(MessageUtils.getLYTMessage(tempArray));
                            } else if (messageId == 1012) {
                                leaveTopicSubject.onMassAidesMessage(MessageUtils.getLYTMessage(tempArray));
                            } else if (messageId == 1014) {
                                leaveTopicSubject.onRevokeMessage(MessageUtils.getLYTMessage(tempArray));
                            } else if (messageId == 2601) {
                                leaveTopicSubject.onReceiveTypeMessage(MessageUtils.getMQTTResult(tempArray, LYTUserReceive.class));
                            } else if (messageId == 3997) {
                                leaveTopicSubject.onLawyerOrderMessage(MessageUtils.getLYTMessage(tempArray));
                            } else if (messageId == 3998) {
                                leaveTopicSubject.onLawyerGiftMessage(MessageUtils.getLYTMessage(tempArray));
                            } else if (messageId == 3999) {
                                leaveTopicSubject.onLawyerSystemMessage(MessageUtils.getLYTMessage(tempArray));
                            }
                        }
                        // After the loop, only the last batch element is passed to setReceipt as
                        // one message. Earlier messages in the batch get no reply from this call.
                        JsonArray jsonArray = null;
                        int size = messageArray.size();
                        JsonParser jsonParser = new JsonParser();
                        // Makes the same array-or-string choice as inside the loop. setReceipt
                        // then reads this message's own header and its own last element.
                        if (messageArray.get(size - 1).isJsonArray()) {
                            jsonArray = messageArray.get(size - 1).getAsJsonArray();
                        } else {
                            jsonArray = jsonParser.parse(messageArray.get(size - 1).getAsString()).getAsJsonArray();
                        }

                        setReceipt(jsonArray);
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON is printed and dropped. IllegalStateException,
            // IndexOutOfBoundsException and NumberFormatException are not caught here and reach
            // the caller.
            e.printStackTrace();
        }
    }

    /**
     * Delivers command messages to a LYTCustomTopicSubject. Other types are parsed and then
     * ignored, and this path sends no receipt.
     */
    public void getCustomMessage(String message, LYTTopicSubject subject) {
        LYTCustomTopicSubject customTopicSubject = null;
        if (subject instanceof LYTCustomTopicSubject) {
            customTopicSubject = (LYTCustomTopicSubject) subject;
        }
        if (null != customTopicSubject) {
            JsonParser parser = new JsonParser();
            // A root that is not an array makes getAsJsonArray throw IllegalStateException. This
            // method has no catch, so the exception reaches the caller.
            JsonArray messageArray = parser.parse(message).getAsJsonArray();
            int messageId = messageArray.get(0).getAsJsonArray().get(0).getAsInt();
            String topicRoom = topic;
            // The room name is the topic with everything up to the first "/" removed, but only
            // when the topic contains the app key somewhere. Example: app key "k9" and topic
            // "k9/room7" give "room7", while topic "room7" stays as it is. If the key appears but
            // there is no "/", indexOf returns -1 and substring(0) keeps the whole topic.
            if (topic.contains(LYTPlugins.getChatConfigPrivate().getAppkey())) {
                topicRoom = topic.substring(topic.indexOf("/") + 1);
            }
            if (messageId == 1998) {
                // The stripped name, not the raw topic, goes to both the callback and
                // getCMDLYTMessage.
                customTopicSubject.onCustomMessage(topicRoom, MessageUtils.getCMDLYTMessage(topicRoom, messageArray));
            }
        }
    }

    /**
     * For a LYTCommentTopicSubject, only type 1001 is delivered, parsed by getCommentMessage.
     * Nothing is sent back.
     */
    public void getCommentMessage(String message, LYTTopicSubject subject) {
        LYTCommentTopicSubject commentTopicSubject = null;
        if (subject instanceof LYTCommentTopicSubject) {
            commentTopicSubject = (LYTCommentTopicSubject) subject;
        }
        if (null != commentTopicSubject) {
            JsonParser parser = new JsonParser();
            JsonArray messageArray = parser.parse(message).getAsJsonArray();
            int messageId = messageArray.get(0).getAsJsonArray().get(0).getAsInt();
            if (messageId == 1001) {
                commentTopicSubject.onCommentMessage(MessageUtils.getCommentMessage(messageArray));
            }
        }
    }

    /**
     * Routes group-topic messages for a LYTGroupTopicSubject, then calls setReceipt for every
     * parsed message whatever its type.
     */
    public void getGropMessage(String message, LYTTopicSubject subject) {
        LYTGroupTopicSubject groupTopicSubject = null;
        if (subject instanceof LYTGroupTopicSubject) {
            groupTopicSubject = (LYTGroupTopicSubject) subject;
        }
        if (null != groupTopicSubject) {
            JsonParser parser = new JsonParser();
            JsonArray messageArray = parser.parse(message).getAsJsonArray();
            int messageId = messageArray.get(0).getAsJsonArray().get(0).getAsInt();
            if (messageId >= 1001 && messageId <= 1009) {
                // Chat here covers 1001 to 1009 only. Types 3901 to 3905 have no branch on this
                // path.
                groupTopicSubject.onChatMessage(MessageUtils.getLYTMessage(messageArray));
            } else if (messageId == 2502) {
                groupTopicSubject.dissolutionGroup(MessageUtils.getMQTTResult(messageArray, LYTDGroup.class));
            } else if (messageId == 2503) {
                groupTopicSubject.addMemberToGroup(MessageUtils.getMQTTResult(messageArray, LYTAGroup.class));
            } else if (messageId == 2504) {
                groupTopicSubject.deleteMemberToGroup(MessageUtils.getMQTTResult(messageArray, LYTAGroup.class));
            } else if (messageId == 2505) {
                groupTopicSubject.onLeaveFromGroup(MessageUtils.getMQTTResult(messageArray, LYTLGroup.class));
            } else if (messageId == 2506) {
                groupTopicSubject.onUpdaterMemberFromGroup(MessageUtils.getMQTTResult(messageArray, LYTUMember.class));
            } else if (messageId == 2507) {
                groupTopicSubject.onUpdaterGroup(MessageUtils.getMQTTResult(messageArray, LYTUGroup.class));
            } else if (messageId == 2580) {
                // Types 2580 and 2581 both reach onGroupNotice.
                groupTopicSubject.onGroupNotice(MessageUtils.getLYTMessage(messageArray));
            } else if (messageId == 2581) {
                groupTopicSubject.onGroupNotice(MessageUtils.getLYTMessage(messageArray));
            } else if (messageId == 2582) {
                groupTopicSubject.onDeleteGroupNotice(MessageUtils.getLYTMessage(messageArray));
            } else if (messageId == 2583) {
                groupTopicSubject.onSyGroupNotice(MessageUtils.getLYTMessage(messageArray));
            } else if (messageId == 2591) {
                groupTopicSubject.onGroupChatModeBurn(MessageUtils.getMQTTResult(messageArray, LYTGroupReadModel.class));
            } else if (messageId == 2593) {
                groupTopicSubject.onGroupChatModeNorml(MessageUtils.getMQTTResult(messageArray, LYTGroupReadModel.class));
            } else if (messageId == 1998) {
                // Uses the raw topic, not the app-key-stripped name that getCustomMessage builds.
                groupTopicSubject.onCMDMessage(topic, MessageUtils.getCMDLYTMessage(topic, messageArray));
            } else if (messageId == 2592) {
                groupTopicSubject.onDeleteMessageInBurn(MessageUtils.getMQTTResult(messageArray, LYTGroupReadModel.class));
            } else if (messageId == 2508) {
                groupTopicSubject.onGroupOwnerOver(MessageUtils.getMQTTResult(messageArray, LYTOGroup.class));
            } else if (messageId == 1014) {
                groupTopicSubject.onRevokeMessage(MessageUtils.getLYTMessage(messageArray));
            }
            setReceipt(messageArray);
        }
    }

    /**
     * Follows the same pattern for a LYTRoomTopicSubject: chat types 1001 to 1009, chat-room
     * changes 2202 to 2206, commands and 1014, then setReceipt.
     */
    public void getRoomMessage(String message, LYTTopicSubject subject) {
        LYTRoomTopicSubject roomTopicSubject = null;
        if (subject instanceof LYTRoomTopicSubject) {
            roomTopicSubject = (LYTRoomTopicSubject) subject;
        }
        if (null != roomTopicSubject) {
            JsonParser parser = new JsonParser();
            JsonArray messageArray = parser.parse(message).getAsJsonArray();
            int messageId = messageArray.get(0).getAsJsonArray().get(0).getAsInt();
            if (messageId >= 1001 && messageId <= 1009) {
                roomTopicSubject.onChatMessage(MessageUtils.getLYTMessage(messageArray));
            } else if (messageId == 2202) {
                roomTopicSubject.dissolutionChatRoom(MessageUtils.getMQTTResult(messageArray, LYTCChatRoom.class));
            } else if (messageId == 2203) {
                roomTopicSubject.addMemberToChatRoom(MessageUtils.getMQTTResult(messageArray, LYTAChatRoom.class));
            } else if (messageId == 2204) {
                roomTopicSubject.deleteMemberToChatRoom(MessageUtils.getMQTTResult(messageArray, LYTAChatRoom.class));
            } else if (messageId == 2205) {
                roomTopicSubject.onLeaveFromChatRoom(MessageUtils.getMQTTResult(messageArray, LYTLChatRoom.class));
            } else if (messageId == 2206) {
                roomTopicSubject.onUpdateChatRoom(MessageUtils.getMQTTResult(messageArray, LYTCChatRoom.class));
            } else if (messageId == 1998) {
                roomTopicSubject.onCMDMessage(topic, MessageUtils.getCMDLYTMessage(topic, messageArray));
            } else if (messageId == 2207) {
                //暂时不处理
            } else if (messageId == 1014) {
                roomTopicSubject.onRevokeMessage(MessageUtils.getLYTMessage(messageArray));
            }
            setReceipt(messageArray);
        }
    }

    /**
     * Follows the same pattern, but the subject must itself be a LYTSimpleTopicProcessor. Chat,
     * file, room and group creation, join, notice, command and revoke types each reach one
     * callback before setReceipt runs.
     */
    public void getSimpleMessage(String message, LYTTopicSubject subject) {
        LYTSimpleTopicProcessor simpleTopicProcessor = null;
        if (subject instanceof LYTSimpleTopicProcessor) {
            simpleTopicProcessor = (LYTSimpleTopicProcessor) subject;
        }
        if (null != simpleTopicProcessor) {
            JsonParser parser = new JsonParser();
            JsonArray messageArray = parser.parse(message).getAsJsonArray();
            int messageId = messageArray.get(0).getAsJsonArray().get(0).getAsInt();
            if (messageId >= 1001 && messageId <= 1009) {
                simpleTopicProcessor.onChatMessage(MessageUtils.getLYTMessage(messageArray));
            } else if (messageId == 1010) {
                simpleTopicProcessor.onFileReceipMessage(MessageUtils.getLYTMessage(messageArray));
            } else if (messageId == 2201) {
                simpleTopicProcessor.onCreateChatRoom(MessageUtils.getMQTTResult(messageArray, LYTCChatRoom.class));
            } else if (messageId == 2501) {
                simpleTopicProcessor.onCreateGroup(MessageUtils.getMQTTResult(messageArray, LYTGroupInfo.class));
            } else if (messageId == 2401) {
                simpleTopicProcessor.onJoinChatRoom(MessageUtils.getObjectMessage(messageArray, LYTJoinChatRoom.class));
            } else if (messageId == 2402) {
                simpleTopicProcessor.onJoinHandleChatRoom(MessageUtils.getObjectMessage(messageArray, LYTJoinHandleChatRoom.class));
            } else if (messageId == 2583) {
                simpleTopicProcessor.onSyGroupNotice(MessageUtils.getLYTMessage(messageArray));
            } else if (messageId == 1998) {
                simpleTopicProcessor.onCMDMessage(topic, MessageUtils.getCMDLYTMessage(topic, messageArray));
            } else if (messageId == 1011) {
                simpleTopicProcessor.onReadReceiptMessage(MessageUtils.getLYTMessage(messageArray));
            } else if (messageId == 999) {
                simpleTopicProcessor.onSyChatMessage(MessageUtils.getLYTMessage(messageArray));
            } else if (messageId == 1014) {
                simpleTopicProcessor.onRevokeMessage(MessageUtils.getLYTMessage(messageArray));
            } else if (messageId == 2601) {
                simpleTopicProcessor.onReceiveTypeMessage(MessageUtils.getMQTTResult(messageArray, LYTUserReceive.class));
            } else if (messageId == 2502) {
                simpleTopicProcessor.dissolutionGroup(MessageUtils.getMQTTResult(messageArray, LYTDGroup.class));
            } else if (messageId == 2202) {
                simpleTopicProcessor.dissolutionChatRoom(MessageUtils.getMQTTResult(messageArray, LYTCChatRoom.class));
            } else if (messageId >= 3901 && messageId <= 3905) {
                // Here types 3901 to 3905 go to onChatMessage, the same callback as 1001 to 1009.
                simpleTopicProcessor.onChatMessage(MessageUtils.getLYTMessage(messageArray));
            } else if (messageId == 3997) {
                simpleTopicProcessor.onLawyerOrderMessage(MessageUtils.getLYTMessage(messageArray));
            } else if (messageId == 3998) {
                simpleTopicProcessor.onLawyerGiftMessage(MessageUtils.getLYTMessage(messageArray));
            } else if (messageId == 3999) {
                simpleTopicProcessor.onLawyerSystemMessage(MessageUtils.getLYTMessage(messageArray));
            }
            setReceipt(messageArray);
        }
    }

    /**
     * For a LYTNoticeTopicSubject, delivers user-state and two update types, with no receipt
     * afterwards. Types 2104 to 2108 have no branch here, unlike the 2100 to 2110 range in
     * getMessageType.
     */
    public void getNoticeMessage(String message, LYTTopicSubject subject) {
        LYTNoticeTopicSubject noticeTopicSubject = null;
        if (subject instanceof LYTNoticeTopicSubject) {
            noticeTopicSubject = (LYTNoticeTopicSubject) subject;
        }
        if (null != noticeTopicSubject) {
            JsonParser parser = new JsonParser();
            JsonArray messageArray = parser.parse(message).getAsJsonArray();
            int messageId = messageArray.get(0).getAsJsonArray().get(0).getAsInt();
            if (messageId == 2100) {
                noticeTopicSubject.userState(MessageUtils.getUserNotification(messageArray));
            } else if (messageId == 2101) {
                noticeTopicSubject.userState(MessageUtils.getUserNotification(messageArray));
            } else if (messageId == 2102) {
                noticeTopicSubject.userState(MessageUtils.getUserNotification(messageArray));
            } else if (messageId == 2103) {
                noticeTopicSubject.userState(MessageUtils.getUserNotification(messageArray));
            } else if (messageId == 2109) {
                noticeTopicSubject.userState(MessageUtils.getUserNotification(messageArray));
            } else if (messageId == 2110) {
                // Type 2110 is parsed with getMQTTResult2 into LYTMUserInfo, not with
                // getUserNotification.
                noticeTopicSubject.updateUserInfo(MessageUtils.getMQTTResult2(messageArray, LYTMUserInfo.class));
            } else if (messageId == 2301) {
                noticeTopicSubject.updateStructure(MessageUtils.getUserStructure(messageArray));
            }
        }
    }

    /**
     * For a subject that is a LYTUserNotificationTopicProcessor, delivers types 2111 and 2112,
     * both parsed by getUserNotification. Other types are ignored and nothing is sent.
     */
    public void getUserNotification(String message, LYTTopicSubject subject) {
        LYTUserNotificationTopicProcessor processor = null;
        if (subject instanceof LYTUserNotificationTopicProcessor) {
            processor = (LYTUserNotificationTopicProcessor) subject;
        }
        if (null != processor) {
            JsonParser parser = new JsonParser();
            JsonArray messageArray = parser.parse(message).getAsJsonArray();
            int messageId = messageArray.get(0).getAsJsonArray().get(0).getAsInt();
            if (messageId == 2111) {
                processor.updatePassword(MessageUtils.getUserNotification(messageArray));
            } else if (messageId == 2112) {
                processor.forcingUsersOutOfLine(MessageUtils.getUserNotification(messageArray));
            }
        }
    }


    /**
     * Subclasses implement these four callbacks. No method in this class calls them.
     */
    public abstract void onSubscribe(Throwable throwable);

    public abstract void onUnsubscribe(Throwable throwable);

    public abstract void onPublishMessage(MqttMessageReq messageReq, Throwable throwable);

    /**
     * Takes a raw message string, the same input the routing helpers above parse.
     */
    public abstract void onReceiveMessage(String message);

    public int getQos() {
        return qos;
    }

    public boolean isNeedRegTopic() {
        return needRegTopic;
    }

    /**
     * Builds the receipt body for chat types as [[type], ["3", app key, party, params[8],
     * params[9] as a long, m]]. Example: for type "1001" with params[0] equal to the Chat ordinal,
     * params[6] "u2", params[8] "m5" and params[9] "42", the result is [["1001"],["3", the app
     * key, "u2", "m5", 42, ""]].
     */
    protected String getReadJsonString(String type, JsonArray params, String m) {
        JSONArray jsonTop = new JSONArray();
        JSONArray messageId = new JSONArray();
        JSONArray messageInfo = new JSONArray();
        jsonTop.put(messageId);
        jsonTop.put(messageInfo);
        messageId.put(type);
        messageInfo.put("3");
        messageInfo.put(LYTPlugins.getChatConfigPrivate().getAppkey());
        // Item 0 must be numeric. Gson's getAsInt throws NumberFormatException for text such as
        // "x".
        int chatType = params.get(0).getAsInt();
        // Comparing against an enum ordinal ties the wire value to the declaration order of
        // ChatType. Reordering that enum changes which branch is taken. When the type matches
        // Chat, the party is payload item 6; otherwise it is the current user id.
        if (chatType == LYTMessage.ChatType.Chat.ordinal()) {
            messageInfo.put(params.get(6).getAsString());
        } else {
            messageInfo.put(LYTPlugins.getChatConfigPrivate().getUserId());
        }
        messageInfo.put(params.get(8).getAsString());

        // An empty item 9 becomes 0; otherwise Long.parseLong turns it into a JSON number, so "42"
        // is written as 42, not "42".
        String s = params.get(9).getAsString();
        if (TextUtils.isEmpty(s)) {
            messageInfo.put(0);
        } else {
            messageInfo.put(Long.parseLong(s));
        }
        // m is appended last. setReceipt always passes an empty string.
        messageInfo.put(m);
        return jsonTop.toString();
    }

    /**
     * The constructors set this flag to true, so this setter is the only way to clear it.
     */
    public void setNeedRegTopic(boolean needRegTopic) {
        this.needRegTopic = needRegTopic;
    }

    public String getTopic() {
        return topic;
    }
}
