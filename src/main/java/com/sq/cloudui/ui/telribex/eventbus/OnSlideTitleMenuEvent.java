/*
 * Event that carries a single title menu position.
 */
package com.sq.cloudui.ui.telribex.eventbus;

public class OnSlideTitleMenuEvent {
    public int position;

    public OnSlideTitleMenuEvent(int position) {
        this.position = position;
    }
}
