package com.iflytek.result.entity;

import com.iflytek.ise.result.entity.Syll;

import java.util.ArrayList;

public class Word {
    public int beg_pos;
    public int end_pos;
    public String content;
    public float total_score;
    public int time_len;
    public int index;
    public int global_index;
    public String symbol;
    public int dp_message;
    /**
     * Holds the Syll class from com.iflytek.ise.result.entity, not the Syll in this package.
     */
    public ArrayList<Syll> sylls;
}
