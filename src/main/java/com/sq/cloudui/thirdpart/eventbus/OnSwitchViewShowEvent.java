/*
 * Empty marker event whose type alone tells subscribers what happened.
 */
package com.sq.cloudui.thirdpart.eventbus;

public class OnSwitchViewShowEvent {
}
