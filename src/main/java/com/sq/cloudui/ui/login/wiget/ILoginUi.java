/*
 * Contract for a login UI that stores an integer login mode and reads it back.
 */
package com.sq.cloudui.ui.login.wiget;

public interface ILoginUi {

    void setLoginMode(int loginMode);
    int getLoginMode();
}
