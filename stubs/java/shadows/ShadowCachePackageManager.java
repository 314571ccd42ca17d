// Stand-in for the system's clearing of another app's cache (PackageManager.deleteApplicationCacheFiles, behind the CLEAR_APP_CACHE permission), which Robolectric's PackageManager ignores: the app's cache bytes that StorageStatsManager reports drop to zero, and the observer is told.
package shadows;

import android.app.ApplicationPackageManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.pm.IPackageDataObserver;
import android.os.Process;
import android.os.RemoteException;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowCachePackageManager extends ShadowApplicationPackageManager {
	@Implementation
	protected void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) {
		boolean cleared = false;
		try {
			StorageStats stats = RuntimeEnvironment.getApplication().getSystemService(StorageStatsManager.class)
					.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle());
			// Only the reported cache figure drops to zero; no cache files are deleted, as the
			// system would delete them.
			stats.cacheBytes = 0;
			cleared = true;
		} catch (Exception e) {
			// an app that the storage figures don't know: nothing to clear
		}
		try {
			if (observer != null) {
				observer.onRemoveCompleted(packageName, cleared);
			}
		} catch (RemoteException e) {
			// the observer's process is gone
		}
	}
}
