/*
 * Stand-in for the app-update library that this project names under update* packages (no
 * registry here serves it): written from com.sq.cloudui.app.ApkUpgrade, its one caller. How an update is offered: with a dialog or at once, forced or not, with a
 * progress dialog or not.
 */
package updateconfig;

import updatelistener.ButtonClickListener;

public class UpgradeOptions {
    public boolean showDialog = true;
    public boolean forceUpdate;
    public boolean showProgress;
    public ButtonClickListener buttonClickListener;

    public UpgradeOptions setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
        return this;
    }

    public UpgradeOptions setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        return this;
    }

    public UpgradeOptions setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public UpgradeOptions setOnButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
        return this;
    }
}
