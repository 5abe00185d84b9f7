package com.sq.cloudui.secure;

/**
 * Description : 安全检查事件
 */
public class ApkCheckEvent {
}
