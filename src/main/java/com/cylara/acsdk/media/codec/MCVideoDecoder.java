/*
 * Video decoder layer over MCDecoder that reacts to named actions and tracks whether decoded
 * frames can be drawn. The orientation and codec-id actions rewrite mParam and post a codec reset,
 * which handleResetCodec carries out by releasing, re-creating and setting up the decoder again.
 * initCodec decodes to the view's surface only when that surface is valid, and in that case the
 * first output notifies the player once. isDrawable needs three things to be true: the codec is
 * started, the internal mDrawable flag is set, and the external mExtDrawable flag is set.
 */
package com.cylara.acsdk.media.codec;

import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaCodec;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;

import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.IAction;
import com.cylara.acsdk.media.IMediaFilter;
import com.cylara.acsdk.media.MCFilter;
import com.cylara.acsdk.media.MediaHelper2;
import com.cylara.acsdk.player.IPlayCallback;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;

public abstract class MCVideoDecoder extends MCDecoder {

    public int frameOrientation = -1;

    /**
     * Packed value: the low byte is the Configuration orientation and the next byte the rotation;
     * it stays -1 until onThreadEnter reads it from mParam.
     */
    public int curOrientation = -1;
    public boolean mHasSurface;
    public boolean mDrawable;
    public boolean mExtDrawable;
    public boolean mFirstFramePresented;

    /**
     * Counts resets since the last successful setup and appears in the logs.
     */
    public int resetCount = 0;

    public MCVideoDecoder(String tag, IMediaFilter sink) {
        super(tag, 2, sink);
        registerActions();
    }

    private void registerActions() {
        // Any param that is not an IPlayCallback clears the callback.
        mActions.put("setPlayCallback", new IAction() {
            @Override
            public void execute(Object param) {
                if (param instanceof IPlayCallback) {
                    mPlayCallback = (IPlayCallback) param;
                } else {
                    mPlayCallback = null;
                }
            }
        });

        // Point.x is a flip flag and Point.y the packed orientation. A new positive value updates
        // curOrientation, reorders width and height to match, and resets the codec. For example, a
        // stored 720x1280 in landscape becomes 1280x720, while portrait keeps the smaller side as
        // the width.
        mActions.put("changeOrientation", new IAction() {
            @Override
            public void execute(Object param) {
                if (param instanceof Point) {
                    Point point = (Point) param;
                    int flip = point.x;
                    int degree = point.y;
                    if (degree > 0 && curOrientation != degree && mParam != null) {
                        curOrientation = degree;
                        // Drawing is enabled only when flip is positive and the activity does not
                        // auto-rotate.
                        mDrawable = (flip > 0) && !PlayerFragment.activityAutoRotate();

                        int current = getOrientation();
                        Log.info(TAG, MediaHelper2.buildDisplayInfo(flip, current, getRotation()) + ", mDrawable = " + mDrawable);
                        mParam.putInt("orientation", current);
                        int width = mParam.getInt("width");
                        int height = mParam.getInt("height");
                        if (current == Configuration.ORIENTATION_LANDSCAPE) {
                            mParam.putInt("width", Math.max(width, height));
                            mParam.putInt("height", Math.min(width, height));
                        } else if (current == Configuration.ORIENTATION_PORTRAIT) {
                            mParam.putInt("width", Math.min(width, height));
                            mParam.putInt("height", Math.max(width, height));
                        }

                        postResetCodec();
                    }
                }
            }
        });

        mActions.put("bindVideoView", new IAction() {
            @Override
            public void execute(Object param) {
                if (param instanceof View) {
                    bindVideoView((View) param);
                } else {
                    bindVideoView(null);
                }
            }
        });

        mActions.put("changeCodecId", new IAction() {
            @Override
            public void execute(Object param) {
                // The codec is reset only when the id actually changes.
                if (mParam != null && param instanceof Integer) {
                    int codecId = mParam.getInt("codec");
                    int newCodecId = (Integer) param;
                    if (codecId != newCodecId) {
                        mParam.putInt("codec", newCodecId);
                        postResetCodec();
                    }
                }
            }
        });

        // Hides the frame while buffering, but only when a play callback is set.
        mActions.put("buffering", new IAction() {
            @Override
            public void execute(Object param) {
                if (mPlayCallback != null) {
                    mFrameVisiable = false;
                    mPlayCallback.onFrameChanged(mFrameVisiable);
                }
            }
        });

        mActions.put("setDrawable", new IAction() {
            @Override
            public void execute(Object param) {
                // param must be a Boolean; it acts as the external gate in isDrawable.
                mExtDrawable = (boolean) param;
                Log.info(TAG, "setDrawable = " + mExtDrawable);
            }
        });
    }

    /**
     * Low byte of curOrientation; for example, 0x5A02 gives 2.
     */
    public int getOrientation() {
        return curOrientation & 0xFF;
    }

    /**
     * Second byte of curOrientation; for example, 0x5A02 gives 0x5A, which is 90.
     */
    public int getRotation() {
        return (curOrientation >> 8) & 0xFF;
    }

    /**
     * Asks the player for a key frame once; while mReqKeyframe stays set, later errors only log.
     */
    @Override
    public void handleInputError(String reason, StreamSample data) {
        Log.warn(TAG, reason + data);
        if (!mReqKeyframe) {
            mReqKeyframe = true;
            IPlayer.player().reqIframe();
        }
    }

    public abstract void bindVideoView(View view);

    @Override
    public void handleOutputBufferAvailable(ByteBuffer output, MediaCodec.BufferInfo bufferinfo) {
        super.handleOutputBufferAvailable(output, bufferinfo);
        // Only the first output after thread entry notifies the player, and only when decoding to
        // a valid surface.
        if (mHasSurface && !mFirstFramePresented) {
            mFirstFramePresented = true;
            IPlayer.player().notifyFirstFrame();
        }
    }

    public abstract Surface getSurface();

    public abstract String getViewDesciption();

    @Override
    public void handleResetCodec() {
        Log.info(TAG, "[handleResetCodec] enter. times=" + (++resetCount));
        mIsReseting = true;

        if (mPlayCallback != null) {
            mFrameVisiable = false;
            mPlayCallback.onFrameChanged(mFrameVisiable);
        }

        handleRelease();

        Log.info(TAG, "re-create MediaCodec");
        MCFilter.codec_release(TAG, mCodec);
        mCodec = MCFilter.createDecoder(mimeType());

        // re-configure the new codec, retry on failure
        if (handleSetup()) {
            resetCount = 0;
        } else {
            postResetCodec(true);
        }

        mIsReseting = false;
        Log.info(TAG, "[handleResetCodec] leave.");
    }

    @Override
    public boolean handleSetup() {
        // mDrawable follows the setup result, so a failed setup makes isDrawable false.
        return mDrawable = super.handleSetup();
    }

    @Override
    public boolean initCodec(Bundle param) {
        // check view-surface whether valid
        Surface surface = getSurface();
        mHasSurface = (surface != null && surface.isValid());
        if (mHasSurface) {
            AcsStatistic.statsStreamingBegin("showKeyframe");
        }

        if (surface == null) {
            Log.info(TAG, "Surface=" + surface + ", view=" + getViewDesciption());
        } else {
            Log.info(TAG, "Surface=" + surface + ", isValid()=" + mHasSurface + ", view=" + getViewDesciption());
        }
        Log.info(TAG, param.toString());
        return configVideoDecoder(mHasSurface ? surface : null, new MediaInfo().from(mTrackId, param), param);
    }

    @Override
    public boolean isDrawable() {
        return mCodecStarted && mDrawable && mExtDrawable;
    }

    /**
     * Resets the per-thread flags and loads both orientation values from mParam after the base
     * entry has run.
     */
    @Override
    public void onThreadEnter() {
        super.onThreadEnter();
        mExtDrawable = true;
        mFirstFramePresented = false;
        mHasSurface = false;
        curOrientation = mParam.getInt("orientation");
        frameOrientation = mParam.getInt("frameOrientation");
    }

    @Override
    public void pause(boolean stopped) {
        super.pause(stopped);
        // A pause that is not a stop hides the frame, and in sync mode posts one ACTION_OUTPUT
        // message.
        if (!stopped) {
            mFrameVisiable = false;
            if (mSyncMode) {
                sendEmptyMessage(ACTION_OUTPUT);
            }
        }
    }
}
