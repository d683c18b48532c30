package com.alnedex.pd.record.content.mood;

/**
 * 心情记录的内容：mood 是心情的编号文字 (AllRecordAdapter.MOODSTRINGS 的下标)
 */
public class MoodContent {

    public String mood;
}
