package com.alnedex.pd.chat.entity;

import java.io.Serializable;

/**
 * 结构化消息的内容 (消息 msg 里的 JSON，用于图文咨询、状态行、网页卡片等)：
 * content 是文字，type 是卡片的种类 (3 刷新患者资料，4 重新开放输入)，filePath 是图文咨询的图片，
 * bloodSugarTarget 是医生设定的血糖目标，patientApp 是网页卡片
 */
public class ChatMsg implements Serializable {

    public String           content;
    public int              type;
    public String[]         filePath;
    public BloodSugarTarget bloodSugarTarget;
    private ChatWebViewContent patientApp;

    public ChatWebViewContent getPatientApp() {
        return patientApp;
    }

    /**
     * 医生设定的血糖目标
     */
    public static class BloodSugarTarget implements Serializable {

        public int targetId;
    }
}
