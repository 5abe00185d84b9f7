package com.sq.cloudui.ui.telribex.setting;

/**
 * The display modes of the home device list; TelriBexLayout keeps one layout per mode.
 */
public enum LayoutMode {
    // 卡片列表（默认）
    CARD_LIST,
    // 横向卡片
    CARD_BANNER,
    // 条目列表
    ITEM_LIST,
    // 两列网格
    GRID,
    // 沉浸式
    IMMERSION,
    // 四宫格分页
    FOUR_GRID_PAGER
}
