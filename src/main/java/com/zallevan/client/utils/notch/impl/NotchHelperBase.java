package com.zallevan.client.utils.notch.impl;

/**
 * 有Notch手机的辅助类定义
 */

public abstract class NotchHelperBase {
}
