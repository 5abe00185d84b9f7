/*
 * Maps state keys to either a literal CharSequence or a string resource id, and resolves a key to
 * text, loading resource ids through ResUtil. Callers read the largest stored key to decide which
 * kind of state the whole set follows.
 */
package com.sq.cloudui.wiget.state;

import android.util.SparseArray;

import androidx.annotation.StringRes;

import com.sq.cloudui.pub.ResUtil;

/**
 * 描述：针对 TextView 的多状态文本数据类
 */
public class StateListText {

    /**
     * Each value is a CharSequence or an Integer resource id; adding the same key again overwrites
     * the earlier value.
     */
    private SparseArray<Object> mTextArray = new SparseArray<>();

    /**
     * 添加状态文本
     *
     * @param states
     * @param text
     */
    public void addState(int[] states, CharSequence text) {
        if (null == states) {
            return;
        }
        for (int i = 0; i < states.length; i++) {
            int state = states[i];
            mTextArray.put(state, text);
        }
    }

    /**
     * 获取默认状态的文本
     *
     * @return
     */
    public CharSequence getDefaultText() {
        return getText(android.R.attr.defaultValue);
    }

    /**
     * 键值最大的状态，没有状态时返回默认状态
     *
     * @return
     */
    public int getLastState() {
        if (mTextArray.size() == 0) {
            return android.R.attr.defaultValue;
        }
        // SparseArray keeps its keys sorted ascending, so the last index holds the largest key;
        // negated keys such as -state_enabled sort before positive ones.
        return mTextArray.keyAt(mTextArray.size() - 1);
    }

    public int getStateIndex(int state) {
        return mTextArray.indexOfKey(state);
    }

    /**
     * 获取匹配当前状态的文本资源
     *
     * @param state
     * @return
     */
    public CharSequence getText(int state) {
        return getText(state, null);
    }

    /**
     * 获取匹配当前状态的文本资源
     *
     * @param state
     * @param replacedText 如果冇匹配当前值，将使用replacedText
     * @return
     */
    public CharSequence getText(int state, CharSequence replacedText) {
        Object object = mTextArray.get(state);
        if (object instanceof Integer) {
            return ResUtil.getString((Integer) object);
        } else if (object instanceof CharSequence) {
            return (CharSequence) object;
        }
        // A key with no entry, or with a value of neither type, falls back to replacedText, which
        // the one-argument overload passes as null.
        return replacedText;
    }


    /**
     * 添加状态样式
     *
     * @param states
     * @param textRes
     */
    public void addState(int[] states, @StringRes int textRes) {
        if (null == states) {
            return;
        }
        for (int i = 0; i < states.length; i++) {
            int state = states[i];
            mTextArray.put(state, textRes);
        }
    }
}
