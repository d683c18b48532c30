/*
 * Holds one booked health-manager service: its status, order number, tag, comment and service
 * flags, the chat thread id and the assigned manager. It only has getters, so every value comes
 * from whatever fills the private fields.
 */
package com.alnedex.pd.chat.entity;

import java.io.Serializable;

/**
 * 新服务线里预约的一项服务 (健康管理师服务)：status 1 待派单，2 已派单 (可聊天)，3 已完成，4 已结束，5 已取消
 */
public class NewServiceDetails implements Serializable {

    /** 各状态的文字，下标为 status - 1 */
    public static final String[] NEW_SERVICE_STATUS = {"待派单", "进行中", "已完成", "已结束", "已取消"};

    /**
     * The status text is NEW_SERVICE_STATUS[status - 1]; for example, 2 gives 进行中, and values
     * outside 1 to 5 have no entry.
     */
    private int            status;
    private String         codeNo;
    private String         tagName;
    private String         serviceTagType;
    private int            isComment;
    private int            isService;
    /**
     * Held as a long here, while chat messages hold threadId as a String.
     */
    private long           threadId;
    private JkglsSummary   jkglsSummary;

    public int getStatus() {
        return status;
    }

    /** 订单号 */
    public String getCodeNo() {
        return codeNo;
    }

    public String getTagName() {
        return tagName;
    }

    public String getServiceTagType() {
        return serviceTagType;
    }

    /** 1 为已评价 */
    public int getIsComment() {
        return isComment;
    }

    /** 1 为服务类商品 */
    public int getIsService() {
        return isService;
    }

    public long getThreadId() {
        return threadId;
    }

    /** 派给的健康管理师 */
    public JkglsSummary getJkglsSummary() {
        return jkglsSummary;
    }

    /**
     * 健康管理师的简介
     */
    public static class JkglsSummary implements Serializable {

        /**
         * The id of the assigned health manager; name, avatar and role describe the same person.
         */
        private long   id;
        private String name;
        private String avatar;
        private int    role;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getRole() {
            return role;
        }
    }
}
