/*
 * Declares callbacks for a BasePopupView's creation, back presses, showing, dragging, outside
 * clicks, keyboard height changes and dismissal, each passed the popup it concerns.
 */
package app.popup;

import com.lxj.xpopup.core.BasePopupView;

public interface PopupLifecycleListener {

    void onCreated(BasePopupView popupView);

    boolean onBackPressed(BasePopupView popupView);

    void beforeShow(BasePopupView popupView);

    void onShow(BasePopupView popupView);

    void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft);

    void beforeDismiss(BasePopupView popupView);

    void onDismiss(BasePopupView popupView);

    void onClickOutside(BasePopupView popupView);

    void onKeyBoardStateChanged(BasePopupView popupView, int height);
}
