/*
 * Removes whitespace and file-name-unsafe characters such as slashes, colons, quotes and pipes
 * from names.
 */
package com.sq.cloudui.pub;

import java.util.regex.Pattern;

public class FilePathUtil {
    private static final Pattern pattern = Pattern.compile("[\\s/:*?\"<>|\\\\]");

    public static String toSafeFileName(String name) {
        return pattern.matcher(name).replaceAll("");
    }

}
