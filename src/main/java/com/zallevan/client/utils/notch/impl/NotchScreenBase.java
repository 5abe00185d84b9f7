package com.zallevan.client.utils.notch.impl;

/**
 * Notch屏幕的基类定义
 */

public abstract class NotchScreenBase {
}
