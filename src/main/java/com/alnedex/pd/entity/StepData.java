/*
 * Maps a step-count response: a result code and a list of per-day entries. Each day reports its
 * steps through getSteps, which prefers the nested summary. toString joins these for logging.
 */
package com.alnedex.pd.entity;

import java.util.List;

/**
 * 小米运动开放平台的步数应答 (user/stepData.json)：code 1 为成功，data 是每天的步数
 */
public class StepData {

    private int            code;
    private String         description;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 每天的数据 (与 getData 相同)
     */
    public List<DataBean> getItems() {
        // Returns the same list object as getData, not a copy.
        return data;
    }

    @Override
    public String toString() {
        // Prints the list through each DataBean's toString, which shows the derived steps value.
        return "StepData{code=" + code + ", description=" + description + ", data=" + data + "}";
    }

    /**
     * 一天的步数
     */
    public static class DataBean {

        private String  date;
        private int     step;
        private Summary summary;

        /**
         * 当天的步数：有汇总时取汇总里的步数
         */
        public int getSteps() {
            // Uses the summary whenever it exists; for example, summary 8000 with step 7500 gives
            // 8000, and a null summary gives 7500.
            return summary != null ? summary.getStep() : step;
        }

        public Summary getSummary() {
            return summary;
        }

        @Override
        public String toString() {
            return "DataBean{date=" + date + ", steps=" + getSteps() + "}";
        }
    }

    /**
     * 一天的汇总
     */
    public static class Summary {

        private int step;

        public int getStep() {
            return step;
        }
    }
}
