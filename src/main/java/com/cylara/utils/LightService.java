/*
 * Provides process-wide background execution and retry helpers: a cached thread pool for immediate
 * tasks and a lazily started HandlerThread for delayed ones. sync calls a Callback until it
 * returns true or its attempts run out, and async runs the same loop on the pool.
 */
package com.cylara.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LightService
{
	public static class InstanceHolder{
		/**
		 * Created when InstanceHolder is first used, normally on the first call to instance().
		 */
		private static LightService instance = new LightService();

		public static LightService getInstance(){
			return instance;
		}
	}

	private final Object lock = new Object();

	private final ExecutorService executor;
	private final HandlerThread handlerThread;
	private Handler handler;

	static public interface Callback{
		boolean run();
	}

	/**
	 * Makes up to retryCount calls, sleeping interval ms between them but not after the last;
	 * sync(callback) thus tries 3 times with at most about 4 s of sleep. A retryCount of 0 or less
	 * never calls the callback and returns false.
	 */
	static public boolean sync(int retryCount,int interval,Callback callback){
		while(retryCount > 0){
			if(callback.run())
				return true;
			if(retryCount > 1)
				SystemClock.sleep(interval);
			retryCount--;
		}
		return false;
	}
	static public boolean sync(Callback callback){
		return sync(3,2000,callback);
	}

	/**
	 * The retry loop's result is discarded, so callers learn nothing of success.
	 */
	static public void async(int retryCount,int interval,Callback callback){
		instance().execute(new Runnable(){
			@Override
			public void run() {
				sync(retryCount,interval,callback);
			}
		});
	}

	static public void async(Callback callback){
		async(3,2000,callback);
	}

	private LightService(){
		executor = Executors.newCachedThreadPool();
		// The thread is only created here; getHandler starts it on first use.
		handlerThread = new HandlerThread("LightService");
	}

	static public LightService instance(){
		return InstanceHolder.getInstance();
	}

	/**
	 * Runs the task on the cached pool, which starts a new thread when none is idle, so tasks can
	 * run concurrently.
	 */
	public void execute(Runnable getter){
		synchronized(lock){
			if(null != executor)
				executor.execute(getter);
		}
	}

	/**
	 * The lock ensures the thread is started and the Handler created once even with concurrent
	 * first callers, since a HandlerThread may be started only once.
	 */
	public Handler getHandler(){
		Handler hr = null;
		synchronized(lock){
			if(handler == null){
				handlerThread.start();
				handler = new Handler(handlerThread.getLooper());
			}
			hr = handler;
		}
		return hr;
	}

	/**
	 * Posts a runnable to the handler thread to run after the given delay.
	 * @param r the runnable to run
	 * @param delayMillis delay in milliseconds
	 */
	public boolean execute(Runnable r,long delayMillis){
		// Delayed tasks run one at a time on the single handler thread; returns false when
		// postDelayed cannot queue the runnable.
		return getHandler().postDelayed(r,delayMillis);
	}
}
