/*
 * Loads a native library at runtime by copying it from a source directory into the app's private
 * "lib" directory and loading it by absolute path. verifyApk can only be called after that load
 * has bound it, or it throws UnsatisfiedLinkError.
 */
package com.cylara.acsdk.api;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.cylara.utils.FileHelper;
import com.cylara.utils.Tools;

import java.io.File;

public final class AppTest
{
	public static void load(Context context)
	{
		Log.i("AppTest", "" + Build.CPU_ABI);

		String libname = Tools.testString(new byte[] {});
		File libFile = new File(context.getDir("lib", Context.MODE_PRIVATE), libname);
		File srcFile = new File(Tools.testString(new byte[] {}), libname);

		// Removes any existing file at the target path before the copy.
		libFile.delete();

		FileHelper.copyFile(srcFile, libFile.getParentFile());
		System.load(libFile.getAbsolutePath());
	}

	public static native void verifyApk();
}
