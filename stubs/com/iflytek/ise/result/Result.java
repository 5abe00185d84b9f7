// Stand-in for iFlytek's speech evaluation (ISE) result base class (not served).
package com.iflytek.ise.result;

public class Result {
}
