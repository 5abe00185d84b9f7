/*
 * Keeps lifecycle flags for IMediaFilter implementations: setup resets them and copies the
 * parameters, start and quit set their flags, and isStarted needs start without quit. update runs
 * a named action registered in mActions.
 */
package com.cylara.acsdk.media;

import android.os.Bundle;

import com.cylara.utils.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class MediaFilter implements IMediaFilter
{
	public final String TAG;
	public final IMediaFilter mOutputFilter;
	public Bundle mParam;
	public boolean mPaused;
	public boolean mQuit;
	public boolean mStarted;
	public final int mTrackId;
	public final String mName;
	public final Map<String, IAction> mActions = new HashMap<>();

	public MediaFilter(String name, int trackId, IMediaFilter output)
	{
		mParam = null;
		TAG = name;
		mTrackId = trackId;
		mOutputFilter = output;
		// Track 1 gives "[a]", track 2 gives "[v]", and any other track gives "[m]".
		mName = (trackId == 1 ? "[a]" : (trackId == 2 ? "[v]" : "[m]"));
	}

	@Override
	public boolean isStarted()
	{
		return !mQuit && mStarted;
	}

	@Override
	public void pause(boolean pause_)
	{
		mPaused = pause_;
	}

	@Override
	public void quit()
	{
		mQuit = true;
	}

	@Override
	public void release()
	{
	}

	@Override
	public void setup(Bundle params)
	{
		mPaused = false;
		mQuit = false;
		mStarted = false;
		// Copying the bundle keeps later changes to the caller's bundle out of mParam.
		mParam = new Bundle(params);
	}

	@Override
	public void start()
	{
		mStarted = true;
	}

	@Override
	public final void update(String action, Object param) {
		try
		{
			// Unknown action names are ignored, and exceptions thrown by an action are logged, not
			// rethrown.
			IAction act = mActions.get(action);
			if (act != null)
			{
				act.execute(param);
			}
		}
		catch (Exception iae)
		{
			Log.error(TAG, iae.toString());
			iae.printStackTrace();
		}
	}
}
