// Stand-in for the device's per-process memory figures (ActivityManager.getProcessMemoryInfo), which Robolectric answers with null.
package shadows;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Gives each process as many kilobytes of PSS as its pid, so a test picks an app's memory by its
 * pid.
 */
@Implements(ActivityManager.class)
public class ProcessMemoryShadow extends ShadowActivityManager {
	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			// Dalvik PSS is set to the pid itself, not a measured figure.
			infos[i].dalvikPss = pids[i];
		}
		return infos;
	}
}
