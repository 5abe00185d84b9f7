/*
 * Holds one syllable's text, timing and phones, and derives a standard symbol from its content.
 */
package com.iflytek.result.entity;

import com.iflytek.ise.result.entity.Phone;

import java.util.ArrayList;

public class Syll {

    public String content;
    public String symbol;
    public int time_len;
    public int beg_pos;
    public int end_pos;
    public int dp_message;
    public ArrayList<Phone> phones;

    /**
     * Splits content on single spaces and concatenates each token's Phone.getStdSymbol in order;
     * null content throws.
     */
    public String getStdSymbol() {
        String[] std_phn_id = content.split(" ");
        String std_symbol = "";
        for(int j = 0; j < std_phn_id.length; j++) {
            std_symbol += Phone.getStdSymbol(std_phn_id[j]);
        }
        return std_symbol;
    }
}
