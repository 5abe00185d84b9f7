/*
 * Pairs a return code with a total score, and toString renders both behind Chinese labels.
 */
package com.iflytek.result;

import com.iflytek.ise.result.Result;

public class FinalResult extends Result {

    public int ret;
    public float total_score;

    @Override
    public String toString() {
        return "返回值：" + ret + "，总分：" + total_score;
    }
}
