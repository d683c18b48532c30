/*
 * Event that carries a chosen dictionary value and the key-to-label table used to show it.
 */
package com.alnedex.pd.event;

import java.util.Hashtable;

/**
 * 字典选择页的结果：value 是选中的键 (多选时用 "|" 连接)，dataHashTable 是该字典的 键 -> 显示文字
 */
public class EventTypeEditData {

    public String                    value;
    public Hashtable<String, String> dataHashTable;

    public EventTypeEditData(String value, Hashtable<String, String> dataHashTable) {
        this.value = value;
        this.dataHashTable = dataHashTable;
    }
}
