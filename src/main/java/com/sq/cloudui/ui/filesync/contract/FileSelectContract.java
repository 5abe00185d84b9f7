/*
 * Callback on the view side that redraws the screen after the select-all state changes; isAll
 * gives the new state.
 */
package com.sq.cloudui.ui.filesync.contract;

public interface FileSelectContract {
    interface View {
        void selectAllRefreshUi(boolean isAll);
    }
}
