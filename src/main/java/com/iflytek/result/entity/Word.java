/*
 * Plain data holder for one scored word, with span, timing, local and global indices and its Syll
 * list.
 */
package com.iflytek.result.entity;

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
    public ArrayList<Syll> sylls;
}
