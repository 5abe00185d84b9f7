/*
 * Base for helpers that hold per-state resources for one view and apply them when that view
 * forwards setEnabled or setSelected.
 */
package com.sq.cloudui.wiget.state;

import android.view.View;

/**
 * 描述：多状态资源辅助类。
 * 将多种状态的资源记录下来，随后根据状态变化应用到目标View上。
 * 例如 StateListTextView 基于此Helper实现多种状态资源动态加载：selected状态下文本显示 1, enable状态下文本显示 2.
 */
public abstract class StateListViewHelper<T extends View> {

    protected T mTargetView;

    public StateListViewHelper(T targetView) {
        mTargetView = targetView;
    }

    public abstract void setEnabled(boolean enabled);

    public abstract void setSelected(boolean selected);
}
