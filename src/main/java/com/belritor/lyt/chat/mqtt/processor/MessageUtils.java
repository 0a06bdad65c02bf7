/*
 * Turns incoming MQTT payloads, already parsed into a Gson JsonArray, into message, receipt, user
 * notification and typed result objects. Each payload is read by position. Element 0 is either an
 * address string or an array whose first item is the message type. Element 1 is an array of fields
 * at fixed indexes. The message builders let Gson and parse exceptions reach the caller. The
 * getMQTTResult helpers instead print the exception and return null.
 */
package com.belritor.lyt.chat.mqtt.processor;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.belritor.lyt.chat.bean.LYTMResult;
import com.belritor.lyt.chat.bean.LYTMResultList;
import com.belritor.lyt.chat.bean.msg.LYTATMessageInfo;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTReceiptMessage;
import com.belritor.lyt.chat.bean.msg.LYTZATMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZCMDMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZMessage;
import com.belritor.lyt.chat.bean.msg.LYTZMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZVideoMessageBody;
import com.belritor.lyt.chat.bean.user.LYTUserNotification;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.belritor.lyt.chat.manager.MesgUtils;
import com.belritor.lyt.chat.manager.util.LYTGsonUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageUtils {
	private static Class<Object> type;
	private static JsonArray jsonArray;

	/**
	 * A command [[1998],[to, content]] (as sendCMDMessage builds it) received on the topic
	 * jsonList: the topic is its action, jsonArray[1][1] its content.
	 */
	protected static LYTMessage getCMDLYTMessage(String jsonList, JsonArray jsonArray) {
		LYTZMessage lytzMessage = new LYTZMessage();
		String to = jsonArray.get(1).getAsJsonArray().get(0).getAsString();
		lytzMessage.setTo(to);
		// This local shadows the static field of the same name; the CMD body pairs the topic with
		// this string.
		String type = jsonArray.get(1).getAsJsonArray().get(1).getAsString();
		lytzMessage.addBody(new LYTZCMDMessageBody(jsonList, type));
		return new LYTMessage(lytzMessage);

	}

	/**
	 * 是否是阅后即焚消息
	 * 
	 * @param isDestroy
	 * @return true 是；false否
	 */
	public static boolean getIsDestroy(int isDestroy) {
		// Only exactly 1 counts as burn-after-reading; 0, 2 or any other value gives false.
		if (isDestroy == 1) {
			return true;
		}
		return false;

	}

	/**
	 * Reads fields [1][0..12] in order: chatType, os, isDestroy, isRead, msgId, appkey, fromId,
	 * to, conversationId, chatIndex, msgTime, body text and attr. Fewer than 13 fields throws
	 * IndexOutOfBoundsException, and a JSON null before index 11 throws on getAsString.
	 */
	protected static LYTMessage getLYTMessage(JsonArray jsonArray) {
		String address = jsonArray.get(0).getAsString();
		JsonArray jarray = jsonArray.get(1).getAsJsonArray();
		LYTZMessage lytzMessage = new LYTZMessage();
		lytzMessage.setChatType(jarray.get(0).getAsInt());
		lytzMessage.setOs(jarray.get(1).getAsInt());
		lytzMessage.setIsDestroy(jarray.get(2).getAsInt());
		lytzMessage.setIsRead(jarray.get(3).getAsInt());
		if (jarray.get(4).getAsString().equals("")) {
			lytzMessage.setMsgId("");
		} else {
			lytzMessage.setMsgId(jarray.get(4).getAsString());
		}
		lytzMessage.setAppkey(jarray.get(5).getAsString());
		lytzMessage.setFromId(jarray.get(6).getAsString());
		lytzMessage.setTo(jarray.get(7).getAsString());
		lytzMessage.setConversationId(jarray.get(8).getAsString());
		// chatIndex arrives as text: "" becomes 0L and "42" becomes 42L. Non-numeric text throws
		// NumberFormatException.
		String chatIndex = jarray.get(9).getAsString();
		if (TextUtils.isEmpty(chatIndex)) {
			lytzMessage.setChatIndex(0L);
		}else {
			lytzMessage.setChatIndex(Long.parseLong(chatIndex));
		}
		// An empty time string leaves msgTime at the LYTZMessage default; otherwise getAsLong
		// parses the string.
		if (!TextUtils.isEmpty(jarray.get(10).getAsString()))
			lytzMessage.setMsgTime(jarray.get(10).getAsLong());
		LYTZMessageBody bodyByType;
		// The null check has to come first because getAsString on JsonNull throws. When there is
		// no body text, no body, video state or at state is set.
		if (!jarray.get(11).isJsonNull() && !TextUtils.isEmpty(jarray.get(11).getAsString())){
			// The address is mapped to a message type. When that lookup gives nothing, the raw
			// address itself is used as the type key.
			String messageType = MesgUtils.getMessageType(address);
			if (messageType == null || TextUtils.isEmpty(messageType)){
				bodyByType = LYTMessage.getMessage(address, jarray.get(11).getAsString());
			}else {
				bodyByType = LYTMessage.getMessage(messageType, jarray.get(11).getAsString());
			}
			lytzMessage.setLytzMessageBody(bodyByType);
			if (bodyByType instanceof LYTZVideoMessageBody) {
				//判断是否是发起状态
				if (((LYTZVideoMessageBody) bodyByType).getRoomStatus() == 1){
					lytzMessage.setVideoState(true);
				}else {
					lytzMessage.setVideoState(false);
				}
			}
			if (bodyByType instanceof LYTZATMessageBody){
				/*获取消息组装的At概要集体ATMessage*/
				List<LYTATMessageInfo> lytatMessageInfos = ((LYTZATMessageBody) bodyByType).getLytatMessageInfos();
				List<String> messageAtAll = new ArrayList<>();
				// Collects the ids of every at-info entry whose type is "1112" and whose id list
				// is non-empty.
				if (lytatMessageInfos != null && lytatMessageInfos.size() >= 0){
					for (LYTATMessageInfo lytatMessageInfo : lytatMessageInfos) {
						if (lytatMessageInfo.getType().equals("1112") && lytatMessageInfo.getIds() !=null && lytatMessageInfo.getIds().size() > 0){
							messageAtAll.addAll(lytatMessageInfo.getIds());
						}
					}
				}
				// The current user's id comes from the LYTPlugins private chat config. atState is
				// 0 when that id is among the collected ids and 1 otherwise, including when no
				// entry matched. For example, with ids [a, b], user b gives 0 and user c gives 1.
				if (!messageAtAll.contains(LYTPlugins.getChatConfigPrivate().getUserId())){
					lytzMessage.setAtState(1);
				}else {
					lytzMessage.setAtState(0);
				}
			}
		}

		// JSON null and "" both become "", so attr is never left null.
		if (jarray.get(12).isJsonNull()){
			lytzMessage.setAttr("");
		}else if(jarray.get(12).getAsString().equals("")){
			lytzMessage.setAttr("");
		}else {
			lytzMessage.setAttr(jarray.get(12).getAsString());
		}
		return new LYTMessage(lytzMessage);

	}

	/**
	 * Same field layout as getLYTMessage, but chatIndex and msgTime go straight through getAsLong,
	 * so an empty string there throws NumberFormatException. The body is always built from the raw
	 * address with no type lookup.
	 */
	protected static LYTMessage getCommentMessage(JsonArray jsonArray) {
		String address = jsonArray.get(0).getAsString();
		JsonArray jarray = jsonArray.get(1).getAsJsonArray();
		LYTZMessage lytzMessage = new LYTZMessage();
		lytzMessage.setChatType(jarray.get(0).getAsInt());
		lytzMessage.setOs(jarray.get(1).getAsInt());
		lytzMessage.setIsDestroy(jarray.get(2).getAsInt());
		lytzMessage.setIsRead(jarray.get(3).getAsInt());
		if (jarray.get(4).getAsString().equals("")) {
			lytzMessage.setMsgId("");
		} else {
			lytzMessage.setMsgId(jarray.get(4).getAsString());
		}
		lytzMessage.setAppkey(jarray.get(5).getAsString());
		lytzMessage.setFromId(jarray.get(6).getAsString());
		lytzMessage.setTo(jarray.get(7).getAsString());
		lytzMessage.setConversationId(jarray.get(8).getAsString());
		lytzMessage.setChatIndex(jarray.get(9).getAsLong());
		lytzMessage.setMsgTime(jarray.get(10).getAsLong());
		lytzMessage.setLytzMessageBody(LYTMessage.getCommentMessage(address, jarray.get(11).getAsString()));
		if (jarray.get(12).isJsonNull()||jarray.get(12).getAsString().equals("")){
			lytzMessage.setAttr("");
		}else {
			lytzMessage.setAttr(jarray.get(12).getAsString());
		}
		return new LYTMessage(lytzMessage);

	}

	public static LYTMessage getGroupReadModel(JsonArray jsonArray) {
		return null;
	}

	/**
	 * Same layout again, with numeric chatIndex required. The body comes from the raw address
	 * without the MesgUtils lookup, and no at-state is computed. A JSON null at index 11 throws.
	 */
	public static LYTMessage getLYTGroupNotice(JsonArray jsonArray) {
		String address = jsonArray.get(0).getAsString();
		JsonArray jarray = jsonArray.get(1).getAsJsonArray();
		LYTZMessage lytzMessage = new LYTZMessage();
		lytzMessage.setChatType(jarray.get(0).getAsInt());
		lytzMessage.setOs(jarray.get(1).getAsInt());
		lytzMessage.setIsDestroy(jarray.get(2).getAsInt());
		lytzMessage.setIsRead(jarray.get(3).getAsInt());
		if (jarray.get(4).getAsString().equals("")) {
			lytzMessage.setMsgId("");
		} else {
			lytzMessage.setMsgId(jarray.get(4).getAsString());
		}
		lytzMessage.setAppkey(jarray.get(5).getAsString());
		lytzMessage.setFromId(jarray.get(6).getAsString());
		lytzMessage.setTo(jarray.get(7).getAsString());
		lytzMessage.setConversationId(jarray.get(8).getAsString());
		lytzMessage.setChatIndex(jarray.get(9).getAsLong());
		if (!TextUtils.isEmpty(jarray.get(10).getAsString()))
			lytzMessage.setMsgTime(jarray.get(10).getAsLong());
		LYTZMessageBody bodyByType = LYTMessage.getMessage(address, jarray.get(11).getAsString());
		if (bodyByType instanceof LYTZVideoMessageBody) {
			//判断是否是发起状态
			if (((LYTZVideoMessageBody) bodyByType).getRoomStatus() == 1){
				lytzMessage.setVideoState(true);
			}else {
				lytzMessage.setVideoState(false);
			}
		}
		lytzMessage.setLytzMessageBody(bodyByType);
		if (jarray.get(12).isJsonNull()||jarray.get(12).getAsString().equals("")){
			lytzMessage.setAttr("");
		}else {
			lytzMessage.setAttr(jarray.get(12).getAsString());
		}
		return new LYTMessage(lytzMessage);
		
		
	}

	/**
	 * Reads [1] as messageId, sessionId, chatIndex and sendTime at indexes 0 to 3. An empty field
	 * array skips the loop and returns an unfilled receipt; a non-empty one needs all four
	 * elements.
	 */
	protected static LYTReceiptMessage getReceiptMessage(JsonArray jsonArray) {
		JsonArray jarray = jsonArray.get(1).getAsJsonArray();
		LYTReceiptMessage receiptMsg = new LYTReceiptMessage();
		for (int i = 0; i < jarray.size(); i++) {
			receiptMsg.setMessageId(jarray.get(0).getAsString());
			receiptMsg.setSessionId(jarray.get(1).getAsString());
			receiptMsg.setChatIndex(jarray.get(2).getAsLong());
			receiptMsg.setSendTime(jarray.get(3).getAsLong());

		}
		return receiptMsg;

	}

	/**
	 * Type comes from [0][0], userId from [1][0] and dataVersion from [1][1]. Empty strings leave
	 * the matching field unset.
	 */
	public static LYTUserNotification getUserStructure(JsonArray jsonArray) {
		LYTUserNotification userNotification = new LYTUserNotification();

		String messageType = jsonArray.get(0).getAsJsonArray().get(0).getAsString();
		userNotification.setMessageType(messageType);

		JsonArray jsonArray2 = jsonArray.get(1).getAsJsonArray();
		String dataVersion = jsonArray2.get(1).getAsString();
		String userId = jsonArray2.get(0).getAsString();

		if (!TextUtils.isEmpty(userId)) {
			userNotification.setUserId(userId);
		}

		if (!TextUtils.isEmpty(dataVersion)) {
			userNotification.setDataVersion(dataVersion);
		}

		return userNotification;

	}

	/**
	 * Same shape as getUserStructure, except [1][1] is stored as attr.
	 */
	public static LYTUserNotification getUserNotification(JsonArray jsonArray) {

		LYTUserNotification userNotification = new LYTUserNotification();

		String messageType = jsonArray.get(0).getAsJsonArray().get(0).getAsString();
		userNotification.setMessageType(messageType);

		JsonArray jsonArray2 = jsonArray.get(1).getAsJsonArray();
		String attr = jsonArray2.get(1).getAsString();
		String userId = jsonArray2.get(0).getAsString();

		if (!TextUtils.isEmpty(userId)) {
			userNotification.setUserId(userId);
		}

		if (!TextUtils.isEmpty(attr)) {
			userNotification.setAttr(attr);
		}

		return userNotification;

	}

	/**
	 * 获取基本的返回信息。
	 */
	protected static <T> T getObjectMessage(JsonArray jsonArray, Class<T> clazz) {
		String attr = null;
		// Every element must be a JSON array, or getAsJsonArray throws IllegalStateException. The
		// element at index 2 of the last inner array long enough to have one wins. For example,
		// [[t],[s,5,"{...}"]] parses "{...}". If no inner array has three elements, attr stays
		// null and null is passed to the parser.
		for (JsonElement jsonArray2 : jsonArray) {
			JsonArray jsonArray3 = jsonArray2.getAsJsonArray();
			for (int j = 0; j < jsonArray3.size(); j++) {
				if (j == 2) {
					attr = jsonArray3.get(j).getAsString();
				}
			}
		}
		return LYTGsonUtil.parseJsonWithGson(attr, clazz);
	}

	/**
	 * 
	 * @param jsonArray
	 *            获取Json对象
	 * @param clazz
	 *            内容类型
	 * @return LYTMResult<T> 封装对象
	 */
	protected static <T> LYTMResult<T> getMQTTResult(JsonArray jsonArray, Class<T> clazz) {
		LYTMResult<T> lytzResult = null;
		try {
			// Expects [1] = [sessionId, chatIndex, content JSON]. Any failure in parsing or
			// indexing is printed and turned into a null result, so callers must check for null.
			String attr = jsonArray.get(1).getAsJsonArray().get(2).getAsString();
			T content = LYTGsonUtil.parseJsonWithGson(attr, clazz);
			lytzResult = new LYTMResult<T>();
			lytzResult.setContent(content);
			lytzResult.setMessageType(jsonArray.get(0).getAsJsonArray().get(0).getAsString());
			lytzResult.setSessionId(jsonArray.get(1).getAsJsonArray().get(0).getAsString());
			String chatIndex =  jsonArray.get(1).getAsJsonArray().get(1).getAsString();
			// An empty chatIndex becomes 0L; non-numeric text throws and makes the whole result
			// null.
			if (TextUtils.isEmpty(chatIndex)) {
				lytzResult.setChatIndex(0L);
			}else {
				lytzResult.setChatIndex(Long.parseLong(chatIndex));
			}
		} catch (Exception e) {
			e.printStackTrace();
			lytzResult = null;
		}
		return lytzResult;
	}

	/**
	 * Variant for [1] = [sessionId, content JSON] with no chatIndex. The result's chatIndex is
	 * never set here.
	 */
	protected static <T> LYTMResult<T> getMQTTResult2(JsonArray jsonArray, Class<T> clazz) {
		LYTMResult<T> lytzResult = null;
		try {
			String attr = jsonArray.get(1).getAsJsonArray().get(1).getAsString();
			T content = LYTGsonUtil.parseJsonWithGson(attr, clazz);
			lytzResult = new LYTMResult<T>();
			lytzResult.setContent(content);
			lytzResult.setMessageType(jsonArray.get(0).getAsJsonArray().get(0).getAsString());
			lytzResult.setSessionId(jsonArray.get(1).getAsJsonArray().get(0).getAsString());
		} catch (Exception e) {
			e.printStackTrace();
			lytzResult = null;
		}
		return lytzResult;

	}

	/**
	 * List variant: [1][2] is parsed into a List of clazz. chatIndex uses getAsLong directly, so
	 * an empty string there throws and yields null.
	 */
	protected static <T> LYTMResultList<T> getMQTTResultList(JsonArray jsonArray, Class<T> clazz) {
		LYTMResultList<T> lytzResultList = null;
		try {
			String attr = jsonArray.get(1).getAsJsonArray().get(2).getAsString();
			List<T> content = LYTGsonUtil.jsonToArrayList(attr, clazz);
			
			lytzResultList = new LYTMResultList<T>();
			
			lytzResultList.setContent(content);
			lytzResultList.setMessageType(jsonArray.get(0).getAsJsonArray().get(0).getAsString());
			lytzResultList.setSessionId(jsonArray.get(1).getAsJsonArray().get(0).getAsString());
			lytzResultList.setChatIndex(jsonArray.get(1).getAsJsonArray().get(1).getAsLong());
		} catch (Exception e) {
			e.printStackTrace();
			lytzResultList = null;
		}
		return lytzResultList;
	}

}
