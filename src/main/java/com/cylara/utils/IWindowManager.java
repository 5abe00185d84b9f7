/*
 * Reaches the system window manager service by reflection to read display sizes, force or clear an
 * overridden display size, and register rotation watchers. WindowManagerHolder fetches the service
 * once and caches a physical size taken from the wm size shell command, falling back to the
 * service. wmsize0 and wmsize1 derive a target size from an aspect ratio and an alignment, then
 * apply it through setForcedDisplaySize and log the sizes before and after. Errors are caught and
 * logged, giving callers null or false.
 */
package com.cylara.utils;

import android.graphics.Point;
import android.os.Build;
import android.os.ServiceManager;
import android.view.IRotationWatcher;

public final class IWindowManager {
	public static class WindowManagerHolder{
		/**
		 * Field order matters: windowService is initialized first because loadPhysicalSize may
		 * fall back to getInitialDisplaySize, which uses it.
		 */
		public static final Object windowService = loadWindowService();
		/**
		 * If the fallback runs during this class's own initialization, getInitialDisplaySize sees
		 * physicalSize still null and queries the service instead of recursing.
		 */
		public static final Point physicalSize = loadPhysicalSize();
		/**
		 * Runs wm size and parses the first line containing key; for "Physical size: 1080x2400"
		 * the part after the colon splits at x into Point(1080, 2400). Returns null when no line
		 * matches or parsing throws.
		 */
		static public Point parseWmSize(String key){
			try{
				final String output = Proc.execute(
							new String[]{"wm","size"},
							null,128
						);
				String[] lines = output.split("\n");
				for(String line : lines){
					if(line.contains(key)){
						lines = line.split(":")[1].split("x");
						return new Point(
								Integer.valueOf(lines[0].trim()).intValue(),
								Integer.valueOf(lines[1].trim()).intValue()
						);
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return null;
		}
		/**
		 * Gets the window binder from ServiceManager.checkService and converts it with
		 * IWindowManager.Stub.asInterface; returns null if any reflective step throws.
		 */
		static public Object loadWindowService() {
		    Object serviceManager = null;
		    Object windowService = null;
		    Class<?> serviceClass = null;
		    Class<?> iwmClass = null;
		    try {
		    	iwmClass = ReflectHelper.getClass("android.view.IWindowManager$Stub");
		        serviceClass = ReflectHelper.getClass("android.os.ServiceManager");
		        serviceManager = ReflectHelper.invokeStaticMethod(serviceClass, "checkService", "window");
		        windowService = ReflectHelper.invokeStaticMethod(iwmClass,"asInterface",(android.os.IBinder)serviceManager);
		    }catch(Throwable t){
		    	t.printStackTrace();
		    }
		    return windowService;
		}
		static public Point loadPhysicalSize(){
			// The key hysical matches the Physical size line without depending on the capital
			// letter.
			Point sz = parseWmSize("hysical");
			if(sz == null)
				sz = getInitialDisplaySize();
			return sz;
		}
	}
	static public Object getIWindowManager(){
		return WindowManagerHolder.windowService;
	}

	static public Point getBaseDisplaySize() {
		try {
			final Point size = new Point();
			// Passes display 0 and an empty Point, which the service fills.
			ReflectHelper.invokeMethod(getIWindowManager(),"getBaseDisplaySize",0,size);
			return size;
        }catch(Throwable t) {
			Log.error("IWindowManager", t.toString());
			t.printStackTrace();
		}
		return null;
	}
    static public Point getInitialDisplaySize() {
  		try {
  			// The cached wm size takes precedence, so the service's initial size is asked for only
  			// when the shell command gave nothing.
  			if(WindowManagerHolder.physicalSize != null){
  				return WindowManagerHolder.physicalSize;
  			}
  			final Point size = new Point();
  			ReflectHelper.invokeMethod(getIWindowManager(),"getInitialDisplaySize",0,size);
  			return size;
  		}catch(Throwable t) {
  			Log.error("IWindowManager", t.toString());
  			t.printStackTrace();
  		}
  		return null;
    }
	static public Point getPhysicalDisplaySize(){
		return getInitialDisplaySize();
	}
	static public void clearForcedDisplaySize() {
		try {
			ReflectHelper.invokeMethod(getIWindowManager(),"clearForcedDisplaySize",0);
        }catch(Throwable t) {
			Log.error("IWindowManager", t.toString());
			t.printStackTrace();
		}
	}
	static public void setForcedDisplaySize(int width,int height) {
		try {
			ReflectHelper.invokeMethod(getIWindowManager(),"setForcedDisplaySize",0,width,height);
        }catch(Throwable t) {
			Log.error("IWindowManager", t.toString());
			t.printStackTrace();
		}
	}
	// longSide: stretch the long side by aspect (wmsize0); otherwise shrink the short side (wmsize1)
	static private boolean wmsize(boolean longSide,float aspect,int curwidth,int curheight,int align) {
		// The base size is read first so it can be compared and logged; null means the service
		// could not be reached.
		Point srcsize = getBaseDisplaySize();
		if(srcsize == null)
			return false;
		// Non-positive dimensions fall back to the initial display size, keeping its orientation.
		if(curwidth <= 0 || curheight <= 0){
			Point initsize = getInitialDisplaySize();
			curwidth = initsize.x;
			curheight = initsize.y;
		}
		// round the computed side up to a multiple of align
		int mask = align - 1;
		// + binds tighter than &, so each result is (x + mask) & ~mask, which rounds up only when
		// align is a power of two. Portrait 1080x2400 with aspect 2.0 and longSide gives height
		// 2160; with longSide false and 16:9, width is 2400 / 1.777778 = 1349, rounded to 1352
		// with align 8.
		if(curwidth > curheight){
			if(longSide)
				curwidth = (int)(curheight * aspect) + mask & ~mask;
			else
				curheight = (int)(curwidth / aspect) + mask & ~mask;
		}else{
			if(longSide)
				curheight = (int)(curwidth * aspect) + mask & ~mask;
			else
				curwidth = (int)(curheight / aspect) + mask & ~mask;
		}
		// An unchanged target returns false without forcing a size; the finally block logs the
		// before and after sizes on both paths.
		try {
			Point dstsize = new Point(curwidth, curheight);
			if (dstsize.equals(srcsize)) {
				return false;
			}
			setForcedDisplaySize(dstsize.x, dstsize.y);
		} finally {
			Point newsize = getBaseDisplaySize();
			Log.info("IWindowManager","wmsize" + (longSide ? 0 : 1) + ":" + srcsize.x + "x" + srcsize.y + "->" + newsize.x + "x"
					+ newsize.y + ", frameAspect:" + aspect + ", align:" + align);
		}
		return true;
	}

	static public boolean wmsize0(float aspect,int curwidth,int curheight,int align) {
		return wmsize(true,aspect,curwidth,curheight,align);
	}

	static public boolean wmsize1(float aspect,int curwidth,int curheight,int align) {
		return wmsize(false,aspect,curwidth,curheight,align);
	}
	/**
	 * Maps a preset id to an aspect: 1 is 16:9, 2 is 2:1, 3 is 20:9, 4 is square; any other id
	 * changes nothing and returns false.
	 */
	static public boolean wmsize0(int id,int curwidth,int curheight,int align) {
		float aspect = -1;
		if (id == 4){
			aspect = 1.0f;
		}else if (id == 3){//"20:9";
			aspect = 2.222222f;
		}else if (id == 2){//"2:1";
			aspect = 2.0f;
		}else if (id == 1){//"16:9";
			aspect = 1.777778f;
		}
		return aspect > 0 ? wmsize0(aspect,curwidth,curheight,align) : false;
	}
	static public boolean wmsize1(int id,int curwidth,int curheight,int align) {
		float aspect = -1;
		if (id == 4){
			// A square target uses the long-side variant, which with aspect 1 sets the long side
			// equal to the short side.
			return wmsize0(1.0f,curwidth,curheight,align);
		}else if (id == 3){//"20:9";
			aspect = 2.222222f;
		}else if (id == 2){//"2:1";
			aspect = 2.0f;
		}else if (id == 1){//"16:9";
			aspect = 1.777778f;
		}
		return aspect > 0 ? wmsize1(aspect,curwidth,curheight,align) : false;
	}
	/**
	 * Uses a default alignment of 8 pixels.
	 */
	static public boolean wmsize0(int id,int curwidth,int curheight) {
		return wmsize0(id,curwidth,curheight,8);
	}
	static public boolean wmsize1(int id,int curwidth,int curheight) {
		return wmsize1(id,curwidth,curheight,8);
	}
	/**
	 * Fetches the service afresh instead of using the cached one; from API 26 watchRotation also
	 * takes a display id, here 0.
	 */
	static public void watchRotation(IRotationWatcher watcher){
		try {
        		final Object wm = android.view.IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
        		if(Build.VERSION.SDK_INT < 26)
        			ReflectHelper.invokeMethod(wm, "watchRotation", watcher);
        		else
        			ReflectHelper.invokeMethod(wm, "watchRotation", watcher, 0);
        }catch(Throwable t) {
			Log.error("IWindowManager", t.toString());
			t.printStackTrace();
		}
	}
	/**
	 * Calls the interface directly instead of through reflection; failures are only logged.
	 */
	static public void removeRotationWatcher(IRotationWatcher watcher){
		try {
			((android.view.IWindowManager)android.view.IWindowManager.Stub.asInterface(ServiceManager.getService("window"))).removeRotationWatcher(watcher);
		}catch(Throwable t) {
			Log.error("IWindowManager", t.toString());
			t.printStackTrace();
		}
	}
}
