// Stand-in for the iFlytek MSC speech SDK (speech recognition; not served): one recognition
// result, the IAT JSON string.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
