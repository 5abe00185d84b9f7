/*
 * Filter whose process ignores its input and always returns false.
 */
package com.cylara.acsdk.media;

public class FakeFilter extends MediaFilter {
    public FakeFilter(int type) {
        super("FakeFilter", type, null);
    }

    @Override
    public boolean process(Object input) {
        return false;
    }
}
