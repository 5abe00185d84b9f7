/*
 * Callback that receives a GetResult once asynchronous loading finishes.
 */
package com.sq.cloudui.common;

/** 获取method方法执行结果的处理器，接受获取结果通知：方法是异步加载数据，这样更便于掌握执行完成的时机 */
@FunctionalInterface
public interface OnGetResultListener<T> {
    void onResult(GetResult<T> result);
}
