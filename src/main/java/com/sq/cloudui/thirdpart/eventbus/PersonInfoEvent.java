/*
 * Carries one UserBean to EventBus subscribers in a public final field set at construction.
 */
package com.sq.cloudui.thirdpart.eventbus;

import com.sq.cloudui.base.bean.UserBean;

/**
 * The logged-in user's profile changed.
 */
public class PersonInfoEvent {
    public final UserBean userBean;

    public PersonInfoEvent(UserBean userBean) {
        this.userBean = userBean;
    }
}
