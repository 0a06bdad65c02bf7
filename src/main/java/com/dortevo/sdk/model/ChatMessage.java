/*
 * Models a single chat entry as one row of the ChatMessage table. ORMLite maps only the fields
 * marked @DatabaseField; the rest stay out of the table. Readers derive meaning from a few fields:
 * curcs picks the side and robot status through isFromCustomer and isRobot, and wds also carries a
 * voice length that getAudioDuration parses. The class is Serializable, so a whole message can
 * travel in an Intent.
 */
package com.dortevo.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * One chat entry: stored by ORMLite, parsed and written by fastjson, passed to ChatService as an
 * Intent extra. itp is the type (0 text, 1 image, 2 file, 3 voice, 5 evaluation, 6 and 7 notices,
 * 10 HTML, 11 knowledge, 12 text). curcs 0 marks the visitor's own messages; an agent's pushed
 * curcs 0 is stored as Long.MAX_VALUE, and -1 marks robot and greeting messages.
 */
@DatabaseTable(tableName = "ChatMessage")
public class ChatMessage implements Serializable {
    /**
     * Assigned by ORMLite when the row is inserted, which is why there is no setter; it stays 0 on
     * a message not yet saved.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    /**
     * ChatMessageFactory gives each outgoing message a random UUID here, kept apart from the
     * database id.
     */
    @DatabaseField(columnName = "msgId")
    private String msgId;
    @DatabaseField
    private int itp;
    @DatabaseField(columnName = "wds")
    private String wds;
    @DatabaseField(columnName = "src")
    private String src;
    @DatabaseField(columnName = "localFile")
    private String localFile;
    /**
     * ChatMessageFactory stores new outgoing messages with 1, the sending state.
     */
    @DatabaseField(columnName = "sendState")
    private int sendState;
    @DatabaseField(columnName = "unread")
    private boolean unread;
    /**
     * A long, so the markers 0, -1 and Long.MAX_VALUE all fit; isFromCustomer and isRobot read
     * only this field.
     */
    @DatabaseField
    private long curcs;
    /**
     * Boxed, so a row can hold null here.
     */
    @DatabaseField
    private Long topicId;
    @DatabaseField
    private Date localCreateTime;
    @DatabaseField
    private String chatId;
    @DatabaseField
    private String chatIndex;
    @DatabaseField
    private String sessionId;
    @DatabaseField
    private String guideMsg;
    @DatabaseField
    private int state;
    private String reSend;
    /**
     * transient keeps it out of Java serialization, so a message passed in an Intent arrives with
     * voicePlaying false.
     */
    private transient boolean voicePlaying;
    private boolean first;
    private String visitorId, ip, address, cityId, email, qq, phone, name;

    public int getId() { return id; }
    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public int getItp() { return itp; }
    public void setItp(int itp) { this.itp = itp; }
    public String getWds() { return wds; }
    public void setWds(String wds) { this.wds = wds; }
    public String getSrc() { return src; }
    public void setSrc(String src) { this.src = src; }
    public String getLocalFile() { return localFile; }
    public void setLocalFile(String localFile) { this.localFile = localFile; }
    public int getSendState() { return sendState; }
    public void setSendState(int sendState) { this.sendState = sendState; }
    public boolean isUnread() { return unread; }
    public void setUnread(boolean unread) { this.unread = unread; }
    public long getCurcs() { return curcs; }
    public void setCurcs(long curcs) { this.curcs = curcs; }
    public Long getTopicId() { return topicId; }
    public void setTopicId(Long topicId) { this.topicId = topicId; }
    public Date getLocalCreateTime() { return localCreateTime; }
    public void setLocalCreateTime(Date localCreateTime) { this.localCreateTime = localCreateTime; }
    public String getChatId() { return chatId; }
    public void setChatId(String chatId) { this.chatId = chatId; }
    public String getChatIndex() { return chatIndex; }
    public void setChatIndex(String chatIndex) { this.chatIndex = chatIndex; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getGuideMsg() { return guideMsg; }
    public void setGuideMsg(String guideMsg) { this.guideMsg = guideMsg; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public void setReSend(String reSend) { this.reSend = reSend; }
    public boolean isVoicePlaying() { return voicePlaying; }
    public void setVoicePlaying(boolean voicePlaying) { this.voicePlaying = voicePlaying; }

    /** Messages from the agent, the robot or the system, shown on the left. */
    public boolean isFromCustomer() { return curcs != 0; }

    /**
     * True only for -1; an agent message stored with Long.MAX_VALUE counts as from the other side
     * but not as a robot.
     */
    public boolean isRobot() { return curcs == -1; }

    /** A voice message carries its length in seconds as its wds. */
    public int getAudioDuration() {
        // trim lets a padded value parse, so " 12 " gives 12.
        try {
            return Integer.parseInt(wds.trim());
        } catch (Exception e) {
            // A null wds, an empty one or text such as "abc" all end here, giving 0 instead of an
            // exception.
            return 0;
        }
    }

    public boolean isFirst() { return first; }
    public String getVisitorId() { return visitorId; }
    public String getIp() { return ip; }
    public String getAddress() { return address; }
    public String getCityId() { return cityId; }
    public String getEmail() { return email; }
    public String getQq() { return qq; }
    public String getPhone() { return phone; }
    public String getName() { return name; }
}
