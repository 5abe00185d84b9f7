/*
 * Static checks for login form input: password length and character mix, account length, phone and
 * email shape, and non-empty verification codes. It also builds the localized password-rule
 * message from the same length limits.
 */
package com.sq.cloudui.ui.login.util;

import android.content.Context;
import android.text.TextUtils;

import com.sq.cloudui.AppConst;
import com.sq.cloudui.R;

import java.util.regex.Pattern;

public class LoginInfoVerifyUtil {

    public static final int PW_MAX_LENGTH = 16;
    public static final int PW_MIN_LENGTH = 8;

    /**
     * Mainland form: exactly 11 digits, the first of which is 1.
     */
    private static Pattern regexPhoneNumChina = Pattern.compile("^1\\d{10}$");
    /**
     * Used when AppConst.isInternationalAccount is set: 8 to 11 digits and nothing else.
     */
    private static Pattern regexAccountCommon = Pattern.compile("^\\d{8,11}$");
    private static Pattern regexEmail = Pattern.compile("^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$");

    /**
     * 是否合法的密码 最低8，最高16 * 必须同时包含数字、字母
     *
     * @param password
     * @return
     */
    public static boolean isValidPassword(CharSequence password) {
        if (password == null) {
            return false;
        }
        String pw = password.toString();
        // Both length bounds are inclusive, so 8 and 16 characters pass while 7 and 17 fail. Each
        // matches() must cover the whole string, so one letter and one digit anywhere are enough;
        // for example, "abcdefg1" passes.
        if (pw.length() < PW_MIN_LENGTH
                || pw.length() > PW_MAX_LENGTH
                || !pw.matches(".*[A-Za-z].*")
                || !pw.matches(".*\\d.*")
        ) {
            return false;
        }
        return true;
    }

    public static String getPasswordNotVailText(Context context) {
        // The format arguments come from the same constants the check uses, so the message follows
        // any change to the limits.
        return context.getResources().getString(
                R.string.bp_ui_password_rule_invalid_format, PW_MIN_LENGTH, PW_MAX_LENGTH);
    }

    /**
     * 账号是否合法
     *
     * @return
     */
    public static boolean isValidAccount(CharSequence phoneNum) {
        if (phoneNum == null) {
            return false;
        }
        // Only the length is checked here; the characters may be anything.
        if (phoneNum.length() != 11) {
            return false;
        }

        return true;
    }

    /**
     * 邮箱账号是否合法
     *
     * @return
     */
    public static boolean isValidAccountEmail(String phoneNum) {
        return regexEmail.matcher(phoneNum).matches();
    }

    /**
     * 电话账号是否合法
     *
     * @return
     */
    public static boolean isValidAccountPhone(CharSequence phoneNum) {
        if (phoneNum == null) {
            return false;
        }

        // The flag is read on every call, so changing it switches the pattern at once.
        if (AppConst.isInternationalAccount) {
            return regexAccountCommon.matcher(phoneNum).matches();
        } else {
            return regexPhoneNumChina.matcher(phoneNum).matches();
        }
    }

    public static boolean isValidSmsVerifyCode(String verifyCode) {
        // Any non-empty string passes; neither length nor content is checked.
        return !TextUtils.isEmpty(verifyCode);
    }

    public static boolean isValidEmailVerifyCode(String verifyCode) {
        return !TextUtils.isEmpty(verifyCode);
    }

}
