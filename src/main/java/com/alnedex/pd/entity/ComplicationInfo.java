/*
 * Models a patient's complications as an ordered map from complication id to extra text.
 * createNewComplicationInfo builds one from selected ids with empty text. getComplicationName
 * turns the ids back into display names through dictionary "48" and tolerates missing or bad data.
 * The map keeps insertion order, so names come out in the order the ids were added.
 */
package com.alnedex.pd.entity;

import android.content.Context;

import com.alnedex.pd.utility.DictionaryUtility_;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 患者的并发症 (Patient 的 complicationInfo，JSON)：complications.keys 是 并发症 id (字典 "48") -> 该并发症的补充内容
 */
public class ComplicationInfo implements Serializable {

    /**
     * Dictionary key used to look up complication names by numeric id.
     */
    private static final String DICT_COMPLICATION = "48";

    private Complications complications;

    public Complications getComplications() {
        return complications;
    }

    /**
     * 由选中的并发症 id 新建，各项内容为空
     */
    public static ComplicationInfo createNewComplicationInfo(String[] ids) {
        ComplicationInfo info = new ComplicationInfo();
        info.complications = new Complications();
        for (String id : ids) {
            // Null and empty ids are skipped, and a repeated id maps to one key; for example,
            // {"3", "", "3", "7"} gives keys 3 and 7 in that order.
            if (id != null && id.length() > 0) info.complications.keys.put(id, "");
        }
        return info;
    }

    /**
     * 并发症的名称，多个用 "," 连接；没有时为 ""
     */
    public static String getComplicationName(Context context, ComplicationInfo info) {
        // A missing info, complications or keys map gives "" rather than an exception.
        if (info == null || info.complications == null || info.complications.keys == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String id : info.complications.keys.keySet()) {
            String name;
            try {
                // Keys are parsed as ints for the lookup; a key such as "x" throws
                // NumberFormatException, becomes null and is skipped.
                name = DictionaryUtility_.getInstance_(context).stringFromId(DICT_COMPLICATION, Integer.parseInt(id));
            } catch (NumberFormatException e) {
                name = null;
            }
            // Ids with no dictionary name are dropped, so the result can list fewer names than
            // there are keys.
            if (name == null || name.length() == 0) continue;
            // A comma goes in only before the second and later names, so there is no leading or
            // trailing separator; ids 3 and 7 give "name3,name7".
            if (sb.length() > 0) sb.append(",");
            sb.append(name);
        }
        return sb.toString();
    }

    public static class Complications implements Serializable {

        /**
         * LinkedHashMap keeps the order in which keys were inserted, which sets the order of the
         * joined names.
         */
        private LinkedHashMap<String, String> keys = new LinkedHashMap<>();

        /**
         * Returns the map held by this object, so changes made through it change this info.
         */
        public Map<String, String> getKeys() {
            return keys;
        }
    }
}
