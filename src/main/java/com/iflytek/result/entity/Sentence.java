/*
 * Plain data holder for a scored sentence with its span, duration, index and list of Word entries.
 */
package com.iflytek.result.entity;

import java.util.ArrayList;

public class Sentence {

    public int beg_pos;
    public int end_pos;
    public float total_score;
    public String content;
    public int time_len;
    public int word_count;
    public int index;
    public ArrayList<Word> words;
}
