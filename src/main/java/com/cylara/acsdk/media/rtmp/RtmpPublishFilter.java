/*
 * Forwards each stream sample to one process-wide RTMP publisher when a push URL has been
 * configured, then hands the same sample to the next filter in the chain. The publisher, its
 * started flag and its callback are static in PublisherHolder, so every instance of this filter
 * shares them. setup starts the publisher once, pause and quit are passed on to it, and release
 * stops and releases it. Publisher events (opened, state change) are relayed to whatever Callback
 * was last set.
 */
package com.cylara.acsdk.media.rtmp;

import android.os.Bundle;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.IAction;
import com.cylara.acsdk.media.IMediaFilter;
import com.cylara.acsdk.media.MediaFilter;
import com.cylara.acsdk.rtmp.RTMP;
import com.cylara.acsdk.rtmp.RtmpPublish;

import java.nio.Buffer;

public class RtmpPublishFilter extends MediaFilter {
    private boolean publishEnabled = false;

    public RtmpPublishFilter(int quality, IMediaFilter output) {
        super("RtmpPublishFilter", quality, output);

        // Only a filter built with quality 2 registers the "setCallback" action, so only such an
        // instance can install the shared callback.
        if (2 == quality)
            setupActions();
    }

    private void setupActions() {
        mActions.put("setCallback", new IAction() {
            @Override
            public void execute(Object arg) {
                // Any argument that is not a Callback, null included, clears the shared callback.
                PublisherHolder.setCallback(arg instanceof Callback ? (Callback) arg : null);
            }
        });
    }

    @Override
    public void pause(boolean paused) {
        super.pause(paused);
        // The publisher is shared, so pausing here pauses publishing for every filter instance.
        PublisherHolder.getPublisher().pause(paused);
    }

    @Override
    public boolean process(Object o) {
        // publishEnabled is true only after a setup whose bundle contained "rtmp_push_url".
        if (!mQuit && !mPaused && publishEnabled) {
            StreamSample sp = (StreamSample) o;
            // Position and limit are saved so that however far the publisher reads the buffer,
            // downstream filters see the same window; the finally block restores them even if the
            // publisher throws.
            int pos = sp.data.position();
            int lmt = sp.data.limit();
            try {
                PublisherHolder.getPublisher().process(o);
            } finally {
                ((Buffer) sp.data).position(pos).limit(lmt);
            }
        }

        // With no downstream filter the sample counts as handled.
        return null != mOutputFilter ? mOutputFilter.process(o) : true;
    }

    @Override
    public void quit() {
        super.quit();
        PublisherHolder.getPublisher().quit();
    }

    @Override
    public void release() {
        PublisherHolder.releasePublisher();
    }

    @Override
    public void setup(Bundle kv) {
        super.setup(kv);

        // Assignment inside the condition: a later setup without the key turns publishing off for
        // this filter, while the shared publisher keeps running.
        if (publishEnabled = kv.containsKey("rtmp_push_url")) {
            PublisherHolder.startPublisher(kv);
        }
    }

    public static class PublisherHolder {
        private static final RtmpPublish publisher = new RtmpPublish() {
            @Override
            public void onOpened(RTMP rtmp) {
                // When the connection opens, the callback is asked for an I-frame.
                Callback cb = getCallback();
                if (null != cb)
                    cb.onReqIframe();
            }

            @Override
            public void onStateChange(String url, int state, String message) {
                super.onStateChange(url, state, message);

                Callback cb = getCallback();
                if (null != cb)
                    cb.onRtmpPublishStateChange(url, state, message);
            }
        };
        /**
         * Guarded by the synchronized start and release methods, so a second start is ignored
         * until a release happens.
         */
        private static boolean started = false;
        private static Callback callback = null;

        public static synchronized void releasePublisher() {
            if (started) {
                started = false;
                // Releasing also drops the callback, so it must be set again after the next start.
                callback = null;
                publisher.quit();
                publisher.release();
            }
        }

        public static Callback getCallback() {
            return callback;
        }

        public static RtmpPublish getPublisher() {
            return publisher;
        }

        public static Callback setCallback(Callback callback) {
            return PublisherHolder.callback = callback;
        }

        public static synchronized void startPublisher(Bundle config) {
            // While started, later configs are ignored; the publisher keeps the first bundle it
            // received.
            if (!started) {
                started = true;
                publisher.setup(config);
                publisher.start();
            }
        }
    }

    public interface Callback {
        public void onReqIframe();

        public void onRtmpPublishStateChange(String url, int state, String message);
    }
}
