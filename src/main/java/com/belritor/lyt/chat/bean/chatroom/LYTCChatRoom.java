/*
 * Extends LYTChatRoom with descriptive text fields, robot settings, a member list and an
 * operateId. Every field is public as well as having a getter and setter. A direct field write and
 * a setter call therefore change the same value. No setter validates or transforms its input.
 */
package com.belritor.lyt.chat.bean.chatroom;

import java.util.List;

public class LYTCChatRoom extends LYTChatRoom {

    public String remark;
    public String attr1;
    public String attr2;
    public String attr3;
    public String desc;
    /**
     * An int rather than a boolean, so it reads 0 when never set.
     */
    public int robotFlag; //是不是机器人
    public String robotType;//机器人类型
    /**
     * Held by reference; setMembers does not copy, and the field is null until assigned.
     */
    public List<LYTChatMember> members;
    public String operateId;

    public String getAttr1() {
        return attr1;
    }

    public String getAttr2() {
        return attr2;
    }

    public String getAttr3() {
        return attr3;

    }

    public String getDesc() {
        return desc;
    }

    public List<LYTChatMember> getMembers() {
        return members;
    }

    public String getOperateId() {
        return operateId;
    }

    public String getRemark() {
        return remark;
    }

    public int getRobotFlag() {
        return robotFlag;
    }

    public String getRobotType() {
        return robotType;
    }

    public void setAttr1(String attr1) {
        this.attr1 = attr1;
    }

    public void setAttr2(String attr2) {
        this.attr2 = attr2;
    }

    public void setAttr3(String attr3) {
        this.attr3 = attr3;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setMembers(List<LYTChatMember> members) {
        this.members = members;
    }

    public void setOperateId(String operateId) {
        this.operateId = operateId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRobotFlag(int robotFlag) {
        this.robotFlag = robotFlag;
    }

    public void setRobotType(String robotType) {
        this.robotType = robotType;
    }
}
