/*
 * Event class holding only a private eventId field with no accessor.
 */
package com.sq.cloudui.thirdpart.eventbus;

/**
 * 扫描二维码
 */

public class OnScanCodeEvent {

    private int eventId;

}
