package com.sq.cloudui.common.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * Always eight uppercase hex digits in ARGB order; Color.RED gives "FFFF0000".
     */
    private static String intColorToHex(int intColor) {
        int alpha = Color.alpha(intColor); // 获取透明度
        int red = Color.red(intColor);     // 获取红色分量
        int green = Color.green(intColor); // 获取绿色分量
        int blue = Color.blue(intColor);   // 获取蓝色分量

        // 格式化成十六进制表示

        return String.format("%02X", alpha) // 透明度
                + String.format("%02X", red)// 红色分量
                + String.format("%02X", green)// 绿色分量
                + String.format("%02X", blue);// 蓝色分量
    }

    /**
     * 返回十六进制的颜色，比如：0xFFFFFFFF
     *
     * @param intColor 来自Color.xxx的颜色
     * @return Hex Color address, such as: 0xFFFFFFFF
     */
    public static String toHexColor(int intColor) {
        // For Color.RED this returns "0xFFFF0000".
        return "0x" + intColorToHex(intColor);
    }

    /**
     * 返回HTML中十六进制的颜色，比如：#FFFFFFFF
     *
     * @param intColor 来自Color.xxx的颜色
     * @return HTML Color address, such as: #FFFFFFFF
     */
    public static String toHtmlColor(int intColor) {
        // Alpha comes first, as #AARRGGBB; Color.RED gives "#FFFF0000".
        return "#" + intColorToHex(intColor);
    }
}
