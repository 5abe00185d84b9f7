/*
 * Hosts the message center. On creation it pushes a MessageCenterFragment onto the back stack,
 * keyed by that class's simple name. On back it pops nested fragments, but finishes the activity
 * when the message center fragment, or no fragment, is showing.
 */
package com.sq.cloudui.ui.mine.messcenter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sq.cloudui.base.BaseFragCtrlActivity;

public class MessageCenterActivity extends BaseFragCtrlActivity {

    @Override
    protected boolean toggleImmersiveStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Ensures newInstance gets a non-null bundle when none was supplied.
        if (mBundle == null) {
            mBundle = new Bundle();
        }

        String key = MessageCenterFragment.class.getSimpleName();
        addFragmentToBackStack(MessageCenterFragment.newInstance(mBundle), key);
    }

    @Override
    public void onBackPressed() {

        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null && !MessageCenterFragment.class.equals(currentFragment.getClass())) {
            super.onBackPressed();
        } else {
            finish();
        }
    }
}
