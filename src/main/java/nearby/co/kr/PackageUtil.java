/*
 * Checks whether a package is installed by asking the package manager for its info.
 */
package nearby.co.kr;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

class PackageUtil {

    public static boolean isPackageInstalled(Context mContext, String strPackageName) {

        boolean result = false;
        PackageInfo pi = null;

        try {
            // An unknown name throws NameNotFoundException, which is printed and leaves pi null,
            // so the result is false.
            pi = mContext.getPackageManager().getPackageInfo(strPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi == null) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }
}
