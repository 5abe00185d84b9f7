/*
 * Keeps the agreement checkbox state shared across the login activity's fragments as LiveData.
 * Each set updates a State object and republishes it, so observers re-read the flag.
 */
package com.sq.cloudui.ui.login.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class LoginDataModel extends ViewModel {

    private MutableLiveData<State> mState = new MutableLiveData<>();

    /**
     * Before the first set there is no value, so a new State with the flag false is made. setValue
     * then stores that object.
     */
    private State getState() {
        State value = mState.getValue();
        return value != null ? value : new State();
    }

    public LiveData<State> getStateLive() {
        return mState;
    }

    public void setCheckUserAgreement(boolean isCheck) {
        State state = getState();
        state.isCheckUserAgreementLive = isCheck;
        mState.setValue(state);
    }

    public class State {
        public boolean isCheckUserAgreementLive;
    }

}
