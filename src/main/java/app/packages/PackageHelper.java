package app.packages;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import app.util.SdkVersions;

/**
 * Thin wrappers over this context's PackageManager. Lookup failures surface as
 * NameNotFoundException.
 */
public class PackageHelper {
	
	protected final Context context;
	
	public PackageHelper(Context ctx) {
		this.context = ctx;
	}
	
	/**
	 * @param packageName   package name
	 * @param flags         PackageManager flags
	 * @return              the ApplicationInfo of the package
	 * @throws              NameNotFoundException
	 * @see                 PackageManager#getApplicationInfo(String, int)
	 */
	public ApplicationInfo getApplicationInfo(String packageName, int flags)
			throws NameNotFoundException {
		return context.getPackageManager().getApplicationInfo(packageName, flags);
	}
	
	/**
	 * @param packageName package name
	 * @return the application label of the package
	 * @throws NameNotFoundException
	 * @see PackageManager#getApplicationLabel(ApplicationInfo)
	 */
	public CharSequence getApplicationLabel(String packageName)
			throws NameNotFoundException {
		// Looks up with flags 0. Throws NameNotFoundException if the package is not installed.
		return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
	}
	
	/**
	 * @param packageName   package name
	 * @param flags         PackageManager flags
	 * @return              the PackageInfo of the package
	 * @throws              NameNotFoundException
	 * @see                 PackageManager#getPackageInfo(String, int)
	 */
	public PackageInfo getPackageInfo(String packageName, int flags)
			throws NameNotFoundException {
		return context.getPackageManager().getPackageInfo(packageName, flags);
	}
	

	/**
	 * @param callingUid     callingUid
	 * @param callingPackage callingPackage
	 * @return true if package check success
	 */
	public final boolean hasPackageForUid(final int callingUid, final String callingPackage) {
		// The newer path lets AppOpsManager verify that the package belongs to the uid. A mismatch
		// arrives as SecurityException and becomes false.
		if (SdkVersions.hasCheckPackageApi()) {
			try {
				AppOpsManager appOps = (AppOpsManager) context
						.getSystemService(Context.APP_OPS_SERVICE);
				// A missing service is not caught here, so the NullPointerException reaches the
				// caller.
				if (appOps == null)
					throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
				appOps.checkPackage(callingUid, callingPackage);
				return true;
			} catch (SecurityException e) {
				return false;
			}
		} else {
			// Fallback that scans every package sharing the uid. A null package name or a null
			// list returns false.
			String[] appsMatchingKeyword = context.getPackageManager()
					.getPackagesForUid(callingUid);
			if (callingPackage != null && appsMatchingKeyword != null) {
				for (int i = 0; i < appsMatchingKeyword.length; i++) {
					if (callingPackage.equals(appsMatchingKeyword[i])) {
						return true;
					}
				}
			}
			return false;
		}
	}

}
