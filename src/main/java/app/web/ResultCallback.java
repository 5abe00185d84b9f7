package app.web;

/**
 * Hears AppManager's package events: onSuccess when a package was added, onFailure when one was
 * removed; both carry the package name.
 */
public interface ResultCallback {
    void onSuccess(String packageName);

    void onFailure(String packageName);
}
