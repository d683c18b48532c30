package com.alnedex.pd.patient.entity;

import java.io.Serializable;

/**
 * 找医生的筛选项：一个省份 (城市) 或一个擅长领域，name 是显示与查询用的名称 ("全部" 为不限)
 */
public class SpecialityAndCity implements Serializable {

    public long   id;
    public String name;
}
