// Stand-in for the iFlytek MSC speech SDK (speech recognition; not served).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
