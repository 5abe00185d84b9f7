package com.sq.voice.util;

import java.math.BigDecimal;

/**
 * Chinese numerals to numbers: "三" gives 3, "十二" 12, "一百零五" 105, "贰万" 20000; digits
 * without any unit are read one by one, so "一二" gives 12.
 */
public class CnToNumber {

    private static final String DIGITS = "零一二三四五六七八九";
    private static final String CAPITAL_DIGITS = "零壹贰叁肆伍陆柒捌玖";

    private CnToNumber() {
    }

    private static int digitOf(char c) {
        int d = DIGITS.indexOf(c);
        return d >= 0 ? d : CAPITAL_DIGITS.indexOf(c);
    }

    private static int unitOf(char c) {
        switch (c) {
            case '十':
            case '拾':
                return 10;
            case '百':
            case '佰':
                return 100;
            case '千':
            case '仟':
                return 1000;
            case '万':
            case '萬':
                return 10000;
            case '亿':
                return 100000000;
            default:
                return 0;
        }
    }

    /**
     * @return the number, or null when the text is empty or holds anything but Chinese numerals
     */
    public static BigDecimal chineseNumToArabicNum(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        BigDecimal yi = BigDecimal.ZERO;
        long wan = 0;
        long section = 0;
        long number = 0;
        boolean hasUnit = false;
        StringBuilder digits = new StringBuilder();
        for (char c : text.toCharArray()) {
            int digit = digitOf(c);
            int unit = unitOf(c);
            if (digit >= 0) {
                number = digit;
                digits.append(digit);
            } else if (unit == 0) {
                return null;
            } else {
                hasUnit = true;
                if (unit < 10000) {
                    // "十二": a unit with no digit before it counts once.
                    section += (number == 0 ? 1 : number) * unit;
                } else if (unit == 10000) {
                    wan = section + number;
                    section = 0;
                } else {
                    yi = BigDecimal.valueOf(wan * 10000 + section + number);
                    wan = 0;
                    section = 0;
                }
                number = 0;
            }
        }
        if (!hasUnit) {
            return new BigDecimal(digits.toString());
        }
        return yi.multiply(BigDecimal.valueOf(100000000))
                .add(BigDecimal.valueOf(wan * 10000 + section + number));
    }
}
