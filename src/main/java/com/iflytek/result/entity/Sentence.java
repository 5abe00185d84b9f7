package com.iflytek.result.entity;

import com.iflytek.ise.result.entity.Word;

import java.util.ArrayList;

public class Sentence {

    public int beg_pos;
    public int end_pos;
    public float total_score;
    public String content;
    public int time_len;
    public int word_count;
    public int index;
    /**
     * Holds the Word class from com.iflytek.ise.result.entity, not the Word in this package.
     */
    public ArrayList<Word> words;
}
