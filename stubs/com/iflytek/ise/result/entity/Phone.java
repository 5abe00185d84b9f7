// Stand-in for iFlytek's speech evaluation (ISE) phone entry (not served): iFlytek's table from
// phone ids to standard symbols is not here, so a phone id stands for itself.
package com.iflytek.ise.result.entity;

public class Phone {
    public static String getStdSymbol(String phoneId) {
        return phoneId;
    }
}
