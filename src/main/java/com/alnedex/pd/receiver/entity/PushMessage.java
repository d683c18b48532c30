/*
 * Holds a push message's extra payload as plain fields: the public type, thread_id and sender, and
 * private ids that are read only through getters, because no setters are given for them. Sender is
 * the nested serializable holder for a chat sender's id, name and avatar, and setSender is the
 * only setter here.
 */
package com.alnedex.pd.receiver.entity;

import java.io.Serializable;

/**
 * 推送消息的附加内容 (JSON)：type 是推送的种类，按种类带着 文章 id (k_id)、目标 id (targetId)、服务 id (serviceId)、
 * 监测计划 id (planId) 或聊天的会话 id (thread_id) 与发送人 (sender)。
 */
public class PushMessage implements Serializable {

    public int    type;
    public String thread_id;
    public Sender sender;
    private long    k_id;
    private String  targetId;
    private String  serviceId;
    private Integer planId;

    public int getType() {
        return type;
    }

    public String getThread_id() {
        return thread_id;
    }

    public Sender getSender() {
        return sender;
    }

    public void setSender(Sender sender) {
        this.sender = sender;
    }

    public long getK_id() {
        return k_id;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     * 监测计划 id，不是监测计划的推送时为 null
     */
    public Integer getPlanId() {
        return planId;
    }

    /**
     * 聊天推送的发送人
     */
    public static class Sender implements Serializable {

        public String user_id;
        public String name;
        public String avatar;
    }
}
