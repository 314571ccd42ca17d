/*
 * Stops the running apps that a Task scan of PerformanceHelper marks, then reports how many it
 * stopped and how much memory they held. The scan, the memory measurement and prepareClean all run
 * in the background task. Only the count and size reach the UI, through onPostExecute and then
 * showResult. showResult also saves the time of the run and adds the size to the stored running
 * total, then leaves the OK button as the only way out.
 */
package com.mitavel.security.activity;

import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Debug;
import android.text.format.Formatter;

import com.mitavel.security.R;
import com.mitavel.security.contacts.BackgroundTask;
import com.mitavel.security.helper.PerformanceHelper;
import com.mitavel.security.model.ScanItem;

/**
 * One-tap optimization opened from the home-screen shortcut: stops every running app the Task scan
 * marks (the ignored ones and this app are left alone), shows how many and how much memory that
 * freed, and records the time and the running total of freed bytes.
 */
public class OneKeySpeedUpCleanActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The loading text stays until onPostExecute replaces it with the result.
        messageTextView.setText(R.string.loading);
        new BackgroundTask<Void, Void, PerformanceHelper>() {
            @Override
            protected PerformanceHelper doInBackground(Void... params) {
                PerformanceHelper helper = new PerformanceHelper();
                helper.setType("Task");
                helper.scan();
                // the Task scan lists processes; their memory is measured by the screen that
                // shows it, as PerformanceActivity.fillItemSizes does
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                for (ScanItem item : helper.getItems()) {
                    long total = 0L;
                    // An item can have several processes, so the PSS of all of its pids is summed.
                    for (Debug.MemoryInfo info : am.getProcessMemoryInfo(item.getPids())) {
                        total += info.getTotalPss();
                    }
                    // getTotalPss reports kilobytes, so the sum is turned into bytes. For example,
                    // pids with 30000 and 12000 KB give 42000 × 1024 = 43,008,000 bytes.
                    item.setSize(total * 1024);
                }
                // Sizes are set on every item before prepareClean is called and before
                // onPostExecute reads getCleanCount and getCleanSize.
                helper.prepareClean();
                return helper;
            }

            @Override
            protected void onPostExecute(PerformanceHelper helper) {
                showResult(helper.getCleanCount(), helper.getCleanSize());
            }
        }.execute();
    }

    private void showResult(int count, long size) {
        preferences.setLastSpeedupTime(System.currentTimeMillis());
        // A stored total below zero counts as 0 before this run's size is added. For example, a
        // stored -1 plus 5 MB is saved as 5 MB.
        preferences.setCleanupTotalSize(Math.max(0L, preferences.getCleanupTotalSize()) + size);
        messageTextView.setText(String.format(getString(R.string.opti_task_result_desc_str), count,
                Formatter.formatFileSize(this, size)));
        showPositiveButton(R.string.ok);
    }

    @Override
    protected void onPositiveClicked() {
        // Both buttons only close the dialog; the cleaning is already over by then.
        finish();
    }

    @Override
    protected void onNegativeClicked() {
        finish();
    }
}
