/*
 * Serializable evaluation record passed as an intent extra; the result screen reads only config
 * from it, taking the first scheme of its list.
 */
package com.evdetec.patient.sugargoal.entity;

import java.io.Serializable;

public class SugarEvaluationResult implements Serializable {
    public Config config;       //标准结果

    public String assignName;   //指定谁的结果
    public int id;
    public int userId;          //用户userId
    public int sickTime;
    public int age;
    public int recordId;
    public int configId;        //配置id
    public long createTime;     //创建时间
    public String avatar;       //头像
    public boolean isSelf;      //判断是否是自己的
}
