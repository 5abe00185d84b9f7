/*
 * Eagerly creates the single instance returned by getInstance; the private constructor prevents
 * others.
 */
package app.util;

public class SharedProviderImpl implements SharedProvider {
    private static final SharedProviderImpl instance = new SharedProviderImpl();

    public static SharedProvider getInstance() {
        return instance;
    }

    private SharedProviderImpl() {
    }
}
