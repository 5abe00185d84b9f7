package com.ixdevia.client.playerextra.utils;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    /**
     * Cuts text into pieces of at most maxLen chars, in order.
     */
    public static List<String> getStrList(String text, int maxLen) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < text.length(); i += maxLen) {
            list.add(text.substring(i, Math.min(text.length(), i + maxLen)));
        }
        return list;
    }
}
