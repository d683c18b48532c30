package com.alnedex.py.personal.entity;

import android.content.Context;

import com.alnedex.pd.utility.DictionaryUtility_;

import java.io.Serializable;

/**
 * A relative or friend of the user who may receive the user's records by message.
 */
public class Friend implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Type "9" (其他): the relation is the user's own text in relation. */
    public static final int TYPE_OTHER = 9;
    /** Dictionary of the relation types. */
    private static final String DICT_RELATION = "39";

    private int id;
    /** Relation type, a key of dictionary 39. */
    private int type;
    /** The relation as the user typed it, for type 9. */
    private String relation;
    private String mobile;
    /** 1 when the friend receives the messages, 2 when not. */
    private int isOpen;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getMobile() {
        return mobile;
    }

    public int getIsOpen() {
        return isOpen;
    }

    /**
     * The relation shown: the typed text for type 9, else the dictionary's name of the type.
     */
    public String getFriendName(Context context) {
        if (type == TYPE_OTHER) {
            return relation;
        }
        return DictionaryUtility_.getInstance_(context).stringFromId(DICT_RELATION, type);
    }
}
