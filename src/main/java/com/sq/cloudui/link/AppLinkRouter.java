/*
 * Decides whether a string is an in-app link and, if so, dispatches it by posting a sticky
 * OpenTelriBexEvent on the default EventBus. A single instance is reached through getInstance.
 * handle parses the string and checks it with isAppLink. It then routes either a share link,
 * chosen by its path, or a link that CloudSdk accepts as a join link. The consumer gets true for
 * every app link, whether or not a route matched, and false otherwise.
 */
package com.sq.cloudui.link;

import android.net.Uri;

import androidx.core.util.Consumer;

import com.sq.cloudui.Log;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.thirdpart.eventbus.OpenTelriBexEvent;
import com.sq.sdk.cloudgame.CloudSdk;

import org.greenrobot.eventbus.EventBus;

public class AppLinkRouter {
    private static final String TAG = AppLinkRouter.class.getSimpleName();
    public static final String KEY_APP_LINK = "APP_LINK";

    /**
     * Holder idiom: INSTANCE is created once, by class initialization, the first time getInstance
     * touches SingleHolder.
     */
    private static final class SingleHolder {
        private static final AppLinkRouter INSTANCE = new AppLinkRouter();
    }

    public static AppLinkRouter getInstance() {
        return SingleHolder.INSTANCE;
    }

    private AppLinkRouter() {
    }

    private void routeShareTelriBexLink(String appLink) {
        OpenTelriBexEvent.LinkData linkData = new OpenTelriBexEvent.LinkData(appLink);
        OpenTelriBexEvent event = new OpenTelriBexEvent(linkData);
        // A sticky post keeps the latest event on the bus, so a subscriber that registers after
        // the link arrives still receives it.
        EventBus.getDefault().postSticky(event);
    }

    private void routeTphLink(String appLink) {
        OpenTelriBexEvent.LinkData linkData = new OpenTelriBexEvent.LinkData(appLink);
        OpenTelriBexEvent event = new OpenTelriBexEvent(linkData);
        EventBus.getDefault().postSticky(event);
    }

    public void handle(String appLink) {
        handle(appLink, accepted -> {
            if (!accepted) com.sq.cloudui.Log.i(TAG, "ignore handle link: " + appLink);
        });
    }

    public boolean isAppLink(Uri uri) {
        if (uri == null) return false;
        // app://<package name>/...
        return SQApplication.getAppContext().getPackageName().equals(uri.getHost()) &&
                ("app".equals(uri.getScheme()));
    }

    public void handle(String appLink, Consumer<Boolean> acceptConsumer) {
        Uri uri = null;
        try {
            // If parsing throws, uri stays null and isAppLink rejects it, so the consumer gets
            // false.
            uri = Uri.parse(appLink);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isAppLink(uri)) {
            acceptConsumer.accept(false);
            return;
        }
        String path = uri.getPath();
        // Share links are checked first; a link that is both a share link and a valid join link is
        // routed only as a share link.
        if (ShareCpLinkManager.isShareLink(uri)) {
            routeShareTelriBexLink(appLink);
        } else if (CloudSdk.getInstance().verifyJoinLinkParams(appLink)) {
            routeTphLink(appLink);
        }
        // Reached for any app link, even when neither branch above routed it.
        acceptConsumer.accept(true);
    }
}
