/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: written from this
 * project's callers. The entry animation of a popup.
 */
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    TranslateFromLeft
}
