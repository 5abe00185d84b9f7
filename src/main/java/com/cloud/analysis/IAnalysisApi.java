package com.cloud.analysis;

import java.util.Map;

import com.sq.cloudui.base.bean.UserBean;

/**
 * This is the tracking contract; AnalysisDataUnionApi forwards each call to one implementation of
 * it.
 */
public interface IAnalysisApi {
    /**
     * 统计点击行为 bi上
     *
     * @param eventID 　按钮名称或者其它标识
     */
    void trackEvent(String eventID);

    /**
     * 统计点击行为  bi上
     *
     * @param eventID  按钮名称或者其它标识
     * @param itemClass 　标签/所属分类
     */
    void trackEvent(String eventID, String itemClass);

    /**
     * 统计点击行为 bi上
     *
     * @param eventId 　按钮名称或者其它标识
     * @param attributes   参数
     */
    void trackEvent(String eventId, Map<String, Object> attributes);

    /**
     * 进入页面
     *
     * @param page 页码id 或则页面 名字
     */
    void onPageStart(String page);

    /**
     * 退出页面
     *
     * @param page 页码 id 或则页面 名字
     */
    void onPageEnd(String page);

    /**
     * Callers pass these values as the method argument of onPageLifeMethod. UMengAnalysis matches
     * them exactly, so any other spelling is ignored.
     */
    String METHOD_PAGE_START = "onPageStart";
    String METHOD_PAGE_END = "onPageEnd";

    /**
     * 在一些页码 如果没有实现 onResume 那么可以用这个方法进来 行为统计
     *
     * @param method 方法名
     * @param page   页名
     */
    void onPageLifeMethod(String method, String page);

    /**
     * 用户登录
     *
     * @param userInfo 用户信息
     */
    void onUserLoginIn(UserBean userInfo);

    /**
     * 用户退出登录
     */
    void onUserLogout();

    /**
     * 杀死进程
     */
    void onKillProcess();

}
