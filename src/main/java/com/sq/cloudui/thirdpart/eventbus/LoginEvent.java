/*
 * Event carrying login state, token and user id; all fields are public and mutable.
 */
package com.sq.cloudui.thirdpart.eventbus;

public class LoginEvent {
    /**
     * 是否登录，true以登录，false未登录
     */
    public boolean isLogin;
    /**
     * 用户token
     */
    public String token;
    /**
     * 用户id
     */
    public long userId;

    public LoginEvent(boolean isLogin, String token, long userId) {
        this.isLogin = isLogin;
        this.token = token;
        this.userId = userId;
    }
}
