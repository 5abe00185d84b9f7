package com.sq.sdk.cloudgame.ui;

import com.zallevan.client.player.AcsPlayerDialog;

/**
 * The in-session confirm dialogs are the client SDK's AcsPlayerDialog; this is its listener under
 * the name the player screen's dialog actions use.
 */
public final class CloudPlayerDialog {

    public interface DialogListener extends AcsPlayerDialog.DialogListener {
    }
}
