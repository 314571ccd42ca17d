/*
 * Shows the results of one scan category, chosen by the intent extra "param1" ("Task", "Cache",
 * "Junkfiles" or "History"), as a checkable list, and removes the checked entries when the user
 * cleans. initData starts a worker thread and a scan thread, and loadHandler messages 2 and 3 show
 * the loading dialog and then append the found items. cleanSelected computes the totals, drops the
 * checked items from the list and hands each visible row to a handler on the worker looper. After
 * the row animations, or at once when no row is visible, uiHandler message 1 refreshes the list
 * and shows the result dialog. The items list, the selectAll flag and the counters are shared by
 * all of these steps, and selection and cleaning skip the app's own package.
 */
package com.mitavel.security.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.event.Actions;
import com.mitavel.security.event.BroadcastListener;
import com.mitavel.security.contacts.HtmlColorFormatter;
import com.mitavel.security.contacts.IntentUtils;
import com.mitavel.security.customview.ButtonClickListener;
import com.mitavel.security.customview.ConfirmDialog2;
import com.mitavel.security.customview.LoadingDialog;
import com.mitavel.security.helper.PerformanceHelper;
import com.mitavel.security.helper.ScanRecordStore;
import com.mitavel.security.model.NotifyMessage;
import com.mitavel.security.model.ScanItem;
import com.mitavel.security.storage.AppPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as both the list's click listener and a listener on the Actions event bus, subscribed in
 * registerReceivers.
 */
@SuppressWarnings("deprecation")
public class PerformanceActivity extends BaseActivity implements OnItemClickListener, BroadcastListener {

    /**
     * Minimum gap in milliseconds between loading-dialog text changes in handleNotify. With
     * messages at t, t+300 and t+650, only the first and third change the text.
     */
    private final long updateIntervalMs = 600;
    LoadingDialog loadingDialog;
    PerformanceHelper performanceHelper;
    /**
     * The category read from "param1". A null or empty value makes refreshUi close the screen.
     */
    String type;
    ScanItemAdapter adapter;
    Button selectAllButton;
    ArrayList<ScanItem> items = new ArrayList<ScanItem>();
    /**
     * Holds the value the next applySelection writes to every item: true while at least one item
     * is unchecked, false once all are checked.
     */
    boolean selectAll = false;
    Context context;
    ImageView maskLayer;
    private Button cleanButton;
    private ListView listView;
    /**
     * Message codes handled by loadHandler: scan started and scan done.
     */
    final int msgScanStarted = 2;
    final int msgScanDone = 3;
    private RelativeLayout bottomLayout;
    private LinearLayout noContentLayout;
    private TextView noContentText;
    private ActivityManager activityManager;
    /**
     * Text inserted into the cache warning dialog. While it is blank, showCacheWarning shows
     * nothing.
     */
    String cacheWarnNames = "";
    /**
     * Its looper receives the row messages posted in cleanSelected, and onDestroy quits it.
     */
    private HandlerThread workerThread;
    private PackageRemovedReceiver packageReceiver = new PackageRemovedReceiver(this);
    /**
     * Time of the last loading-dialog text change. Starting at zero, it lets the first message
     * through.
     */
    private long lastDialogUpdate;

    /**
     * The cache item whose app settings screen was opened last. onActivityResult and
     * ACTION_PACKAGE_CLEANED both act on it.
     */
    private ScanItem pendingItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.performance_clear_main_layout);
        context = this;
        // Views and the adapter must exist before initData, because initData registers listeners
        // and starts the scan.
        setUpViews();
        initData();
    }

    public void setUpViews() {
        loadingDialog = new LoadingDialog(this, getString(R.string.loading), R.layout.free_rock_scan_layout);

        type = getIntent().getStringExtra("param1");
        listView = (ListView) findViewById(R.id.junk_file_list_view);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        noContentLayout = (LinearLayout) findViewById(R.id.layout_no_content);
        noContentText = (TextView) findViewById(R.id.text_no_content);
        noContentText.setText(R.string.no_content);
        maskLayer = (ImageView) findViewById(R.id.mask_layer_view);
        cleanButton = (Button) findViewById(android.R.id.button1);
        selectAllButton = (Button) findViewById(android.R.id.button2);

        adapter = new ScanItemAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The bottom bar with the two buttons stays hidden until refreshUi finds at least one
        // item.
        bottomLayout.setVisibility(View.GONE);

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In Cache mode, refreshUi labels this button as cancel, so a click closes the
                // screen instead of toggling the selection.
                if ("Cache".equals(PerformanceActivity.this.type)) {
                    PerformanceActivity.this.finish();
                } else {
                    PerformanceActivity.this.applySelection();
                }
            }
        });

        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PerformanceActivity.this.cleanSelected();
            }
        });
    }

    public void initData() {
        workerThread = new HandlerThread("_Handler");
        // Started before the scan so that cleanSelected can always take its looper.
        workerThread.start();
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        performanceHelper = new PerformanceHelper();
        registerReceivers();
        new PerformanceScanThread(this).start();
    }

    final void showCacheWarning() {
        // The warning is skipped while finishing, after the user chose not to see it again, or
        // when no names were collected.
        if (isFinishing() || warnPrefs.isCacheWarnHidden() || cacheWarnNames.trim().length() <= 0) {
            return;
        } else {
            warnDialog = new ConfirmDialog2(this);
            View view = warnDialog.setContentLayout(R.layout.cache_warn_layout);
            warnDialog.setTitle(R.string.app_name);
            warnDialog.setCancelable(false);
            final CheckBox confirmBox = (CheckBox) view.findViewById(R.id.chbDontConfirm);
            TextView warnText = (TextView) view.findViewById(R.id.txtcacheWarnDetails);
            warnText.setText(HtmlColorFormatter.format(R.string.cache_choose_important_app_tip, new Object[]{
                    cacheWarnNames}));
            warnDialog.setPositiveButton(getString(R.string.ok), new ButtonClickListener() {
                @Override
                public void onClick(Button button) {
                    // Ticking the box stores the choice, and later calls return early.
                    if (confirmBox.isChecked()) {
                        PerformanceActivity.this.warnPrefs.setCacheWarnHidden(true);
                    }

                }
            });
            if (!isFinishing()) {
                warnDialog.show();
            }
        }
    }

    /**
     * Sets every item except the own package to selectAll, then recomputes the flag. Example: with
     * 3 items and one unchecked, selectAll is true, so all become checked; updateSelectAll then
     * sets it to false, and the next click unchecks all.
     */
    final synchronized void applySelection() {
        Iterator<ScanItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            ScanItem item = iterator.next();
            if (isOwnPackage(item.getPackageName())) {
                continue;
            }
            item.setNeedRepair(selectAll);
        }
        adapter.notifyDataSetChanged();
        updateSelectAll();
    }

    final void cleanSelected() {
        // Totals are taken while the checked items are still in the list, because the loop below
        // removes them and showResult reads these totals later.
        computeTotals();
        performanceHelper.prepareClean();
        performanceHelper.resetCleanStats();

        synchronized (lock) {
            if (adapter == null) {
                return;
            }
            cleanButton.setEnabled(false);
            selectAllButton.setEnabled(false);
            maskLayer.setClickable(true);
            Iterator<ScanItem> iterator = items.iterator();
            // Both counters restart on each clean, so values left from an earlier run have no
            // effect.
            animatingCount = 0;
            selectedCount = 0;
            loadingDialog.show();
            // Number of removed items whose row view is animated out
            int animatedRows = 0;
            String packageName;
            while (iterator.hasNext()) {
                ScanItem item = iterator.next();
                packageName = item.getPackageName();
                if (isOwnPackage(packageName) || !item.needRepair())
                    continue;
                selectedCount++;
                // The item leaves the list at once, but the adapter is only notified by message 1.
                // The row views therefore stay in place for their exit animation.
                iterator.remove();
                animatedRows++;
                // The row is found by the package-name tag, so only items whose view is currently
                // on screen get an exit animation; off-screen ones decrement animatedRows.
                final View view = listView.findViewWithTag(packageName);
                if (view != null) {
                    // Each visible row gets a new handler bound to the worker looper, with the row
                    // view carried in the message.
                    Message message = new DelayedReplyHandler(this, workerThread.getLooper()).obtainMessage();
                    message.obj = view;
                    message.sendToTarget();
                } else {
                    animatedRows--;
                }
            }

            // When nothing was checked, the user gets an alert, and resetProgress hides the dialog
            // and re-enables the controls.
            if (selectedCount == 0) {
                showMessageDialog(getString(R.string.select_item_alert_desc_str));
                resetProgress();
                return;
            }
            // When no removed row was visible, nothing will animate, so the result is requested
            // straight away.
            if (animatedRows == 0) {
                uiHandler.sendEmptyMessage(1);
            }
        }
    }

    public void resetProgress() {
        // Undoes the busy state set by the scan or by cleaning. The clean button's state depends
        // on what is still checked.
        loadingDialog.dismiss();
        selectedCount = 0;
        selectAllButton.setEnabled(true);
        maskLayer.setClickable(false);
        updateCleanButton();
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        // Package broadcasts carry a "package:" data URI, and without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        registerReceiver(packageReceiver, intentFilter);

        Actions.getInstance().register(Actions.ACTION_PACKAGE_CLEANED, this);
        Actions.getInstance().register(Actions.ACTION_SCAN_NOTIFY, this);
    }

    @Override
    protected void onDestroy() {
        // The broadcast and package listeners are removed here to match registerReceivers, so no
        // callback reaches a destroyed activity; the worker thread of initData ends too.
        super.onDestroy();
        // Stops the looper that the row messages of cleanSelected use.
        workerThread.quit();
        Actions.getInstance().unregister(Actions.ACTION_PACKAGE_CLEANED, this);
        Actions.getInstance().unregister(Actions.ACTION_SCAN_NOTIFY, this);
        unregisterReceiver(packageReceiver);
    }

    void removeItem(ScanItem item) {
        if (item != null) {
            items.remove(item);
            // The stored scan record is removed under the current category as well, so the entry
            // does not come back from the store.
            ScanRecordStore.getInstance().remove(type, item.getPackageName());
            refreshUi();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result comes from the settings screen opened for a cache item (request 200). The
        // helper re-reads that item's cache, whatever the result code.
        if ("Cache".equals(type) && pendingItem != null) {
            performanceHelper.refreshCacheItem(pendingItem);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void animateRemove(final View view) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.push_right_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Counts the running animations, and the mask blocks touches while any of them
                // runs.
                animatingCount++;
                maskLayer.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animatingCount--;
                // Hidden after sliding out, so the row does not reappear before the adapter
                // refresh.
                view.setVisibility(View.INVISIBLE);
                // The animation that brings the count back to zero requests the refresh and the
                // result dialog.
                if (animatingCount <= 0) {
                    uiHandler.sendEmptyMessage(1);
                }
            }
        });
        view.startAnimation(animation);
    }

    public void showResult() {
        // This default text is used when the category matches none of the four names.
        String resultMsg = getString(R.string.widget_after_scan_best_tip);
        if ("Task".equals(type)) {
            resultMsg = String.format(getString(R.string.opti_task_result_desc_str), repairCount,
                    Formatter.formatFileSize(this, repairSize));
        } else if ("Cache".equals(type)) {
            resultMsg = String.format(getString(R.string.opti_cache_result_desc_str), repairCount,
                    Formatter.formatFileSize(this, repairSize));
        } else if ("Junkfiles".equals(type)) {
            // Junkfiles and History report only a count, since computeTotals gives them no size.
            resultMsg = String.format(getString(R.string.opti_junkfile_result_desc_str), repairCount);
        } else if ("History".equals(type)) {
            resultMsg = String.format(getString(R.string.opti_history_result_desc_str), repairCount);
        }
        // The busy state is cleared before the dialog, so the controls are active again behind it.
        resetProgress();
        showResultDialog(resultMsg);
    }

    public void refreshUi() {
        // Without a category there is nothing to show, so the screen closes.
        if (type == null || "".equals(type)) {
            finish();
            return;
        }

        boolean selected;

        int number = items.size();
        // An empty list shows the no-content view and leaves selected false, so selectAll becomes
        // true.
        if (number <= 0) {
            noContentLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            selected = false;
        } else {
            noContentLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            selected = true;
        }
        for (int i = 0; i < number; i++) {
            ScanItem item = items.get(i);
            // Any unchecked item other than the own package makes the next select-all click check
            // everything. Example: items A checked and B unchecked give selected false and
            // selectAll true.
            if (!isOwnPackage(item.getPackageName()) && !item.needRepair()) {
                selected = false;
                break;
            }
        }
        if (selected) {
            selectAll = false;
        } else {
            selectAll = true;
        }

        // 初始化清理按钮和全选按钮显示字
        cleanButton.setText(getString(R.string.clean));
        selectAllButton.setText(getString(R.string.select_all));

        // The right title button is shown only for Task, where onRightClicked opens the ignore
        // list.
        titleRightView.setVisibility(View.GONE);
        if ("Task".equals(type)) {
            titleTextView.setText(getString(R.string.running_process_str) + "(" + number + ")");
            cleanButton.setText(getString(R.string.kill));
            titleRightView.setVisibility(View.VISIBLE);
            titleImage2View.setImageResource(R.drawable.topbar_icon_setting);
        } else if ("Cache".equals(type)) {
            titleTextView.setText(getString(R.string.app_cache) + "(" + number + ")");
            selectAllButton.setText(getString(R.string.cancel));
            cleanButton.setText(getString(R.string.clean_all));
        } else if ("Junkfiles".equals(type)) {
            titleTextView.setText(getString(R.string.junkfile) + "(" + number + ")");
        } else if ("History".equals(type)) {
            titleTextView.setText(getString(R.string.history) + "(" + number + ")");
        }
    }

    @Override
    protected void onRightClicked(View view) {
        super.onRightClicked(view);
        Intent intent = new Intent();
        intent.setClass(PerformanceActivity.this, SettingIgnoreListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @SuppressLint("InlinedApi")
    public void fillItemSizes(List<ScanItem> apps) {
        for (int i = 0; i < apps.size(); i++) {
            ScanItem item = apps.get(i);
            // Memory usage is summed over every process ID of the item.
            Debug.MemoryInfo[] pssInfos = activityManager.getProcessMemoryInfo(item.getPids());
            long total = 0L;
            for (Debug.MemoryInfo info : pssInfos) {
                total += info.getTotalPss();
            }
            if (isOwnPackage(item.getPackageName())) {
                item.setNeedRepair(false);
            }
            // getTotalPss reports kilobytes, so the sum is converted to bytes. Example: 1500 and
            // 500 kB give 2000 × 1024 = 2,048,000 bytes.
            item.setSize(total * 1024);
        }
    }

    /**
     * Counts the checked items, excluding the own package. Junkfiles and History add each item's
     * child count; other categories add one per item and sum the sizes. Example: two checked Cache
     * items of 3 MB and 1 MB give a count of 2 and a size of 4 MB.
     */
    private void computeTotals() {
        repairCount = 0;
        repairSize = 0L;
        int count = items.size();
        for (int i = 0; i < count; i++) {
            ScanItem item = items.get(i);
            if (item.needRepair() && !isOwnPackage(item.getPackageName())) {
                if ("Junkfiles".equals(type) || "History".equals(type)) {
                    repairCount += item.getChildCount();
                } else {
                    repairCount++;
                    repairSize += item.getSize();
                }
            }
        }
    }

    /**
     * Every item except the own package must be checked for selectAll to become false; a single
     * unchecked one sets it to true.
     */
    final void updateSelectAll() {
        int count = items.size();
        boolean selected = true;
        for (int i = 0; i < count; i++) {
            ScanItem item = items.get(i);
            if (!isOwnPackage(item.getPackageName())) {
                selected = selected && item.needRepair();
            }
        }
        if (!selected) {
            selectAll = true;
        } else {
            selectAll = false;
        }
        updateCleanButton();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ScanItem item = items.get(position);
        // Cache entries of this kind open the app's settings screen instead of toggling, and the
        // item is kept so it can be refreshed or removed afterwards.
        if ("cache_enum".equals(item.getEnumType())) {
            Intent intent = IntentUtils.createAppSettingsIntent(item.extractPackageName());
            pendingItem = item;
            startActivityForResult(intent, 200);
            return;
        }
        // The own package can never be toggled.
        if (!isOwnPackage(item.getPackageName())) {
            item.setNeedRepair(!item.needRepair());
            adapter.notifyDataSetChanged();
            updateSelectAll();
            updateCleanButton();
        }
    }

    public void showResultDialog(String message) {
        if (isFinishing()) {
            return;
        }
        // Any dialog still showing, such as the cache warning, is closed first, so only the result
        // dialog remains.
        if (warnDialog != null && warnDialog.isShowing()) {
            warnDialog.dismiss();
        }
        warnDialog = new ConfirmDialog2(this);
        warnDialog.setTitleText(getString(R.string.app_name));
        warnDialog.setMessage(message);
        warnDialog.setCancelable(false);
        warnDialog.setPositiveButton(getString(R.string.ok), new ButtonClickListener() {

            @Override
            public void onClick(Button button) {
                // Confirming the result closes the screen.
                finish();
            }
        });
        if (!isFinishing()) {
            warnDialog.show();
        }
    }

    public boolean isOwnPackage(String packageName) {
        // Compares against this app's package. A null argument gives false.
        return getPackageName().equals(packageName);
    }

    public void updateCleanButton() {
        // The list is rebuilt on every call. It counts every item with the flag set, and the
        // button is enabled only when that list is not empty.
        needRepairItems = new ArrayList<ScanItem>();
        for (ScanItem scanItem : items) {
            if (scanItem.needRepair()) {
                needRepairItems.add(scanItem);
            }
        }
        if (needRepairItems.isEmpty()) {
            cleanButton.setEnabled(false);
        } else {
            cleanButton.setEnabled(true);
        }
    }

    @Override
    public void onAction(Intent intent) {
        String action = intent.getAction();
        if (Actions.ACTION_PACKAGE_CLEANED.equals(action)) {
            String packageName = intent.getStringExtra("param1");
            // Only a cleaned package that matches the item sent to settings removes that item.
            if (pendingItem != null && packageName != null && packageName.equals(pendingItem.getPackageName())) {
                removeItem(pendingItem);
            }
        } else if (Actions.ACTION_SCAN_NOTIFY.equals(action)) {
            NotifyMessage notifyMessage = (NotifyMessage) intent.getSerializableExtra("param1");
            // History ignores scan notifications, and other categories handle only those with
            // scanPattern -1.
            if (!"History".equals(type)) {
                if (notifyMessage.scanPattern == -1) {
                    handleNotify(notifyMessage);
                }
            }
        }
    }

    private void handleNotify(NotifyMessage msg) {
        // Only code 12 is handled: its body becomes the loading-dialog text.
        switch (msg.what) {
            case 12:
                // Throttle loading dialog text updates
                if (System.currentTimeMillis() - lastDialogUpdate >= updateIntervalMs) {
                    // The time is stored only when the dialog is showing, so messages that arrive
                    // while it is hidden do not delay later updates.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        lastDialogUpdate = System.currentTimeMillis();
                        String data = msg.mBody;
                        if (data != null) {
                            loadingDialog.setMessage(data);
                        }

                    }
                }
                break;
        }
    }

    /**
     * Created without a looper, so it runs on the thread that constructs the activity, which is
     * the main thread. Code 0 animates a row; code 1 refreshes the list and shows the result.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    View view = (View) msg.obj;
                    animateRemove(view);
                    break;
                case 1:
                    adapter.notifyDataSetChanged();
                    showResult();
                    break;
            }
        }
    };
    /**
     * Guards the item removal loop in cleanSelected.
     */
    private final Object lock = new Object();
    /**
     * Number of row exit animations that have started and not yet ended.
     */
    int animatingCount = 0;

    Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case msgScanStarted:
                    PerformanceActivity.this.selectAllButton.setEnabled(false);
                    PerformanceActivity.this.loadingDialog.show();
                    // Cancelling the loading dialog during the scan, by back press or its cancel
                    // button, closes the whole screen.
                    PerformanceActivity.this.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            PerformanceActivity.this.finish();
                        }
                    });
                    PerformanceActivity.this.loadingDialog.setNegativeButton(PerformanceActivity.this.getString(R.string.cancel),
                            new ButtonClickListener() {
                                public void onClick(Button button) {
                                    PerformanceActivity.this.loadingDialog.dismiss();
                                    PerformanceActivity.this.finish();
                                }
                            });
                    break;
                case msgScanDone:
                    List<?> arrayList = null;
                    // The message carries the found items; a missing list leaves the items
                    // unchanged but still refreshes the screen.
                    if (msg.obj != null) {
                        arrayList = (List<?>) msg.obj;
                    }
                    if (arrayList != null) {
                        PerformanceActivity.this.items.addAll((Collection<? extends ScanItem>) arrayList);
                    }
                    PerformanceActivity.this.refreshUi();
                    PerformanceActivity.this.adapter.notifyDataSetChanged();
                    PerformanceActivity.this.selectAllButton.setEnabled(true);
                    // Hides the loading dialog that was shown when the scan started.
                    PerformanceActivity.this.resetProgress();
                    // The warning comes after the list is visible, and showCacheWarning itself
                    // decides whether to show it.
                    PerformanceActivity.this.showCacheWarning();
                    break;
            }
        }
    };
    private ConfirmDialog2 warnDialog;
    /**
     * Number of items removed by the current clean; it is zeroed again by resetProgress.
     */
    private int selectedCount = 0;
    /**
     * Totals from computeTotals, shown by showResult.
     */
    private int repairCount = 0;
    private long repairSize = 0L;
    private ArrayList<ScanItem> needRepairItems;
    /**
     * Stores whether the user chose to hide the cache warning.
     */
    AppPrefs warnPrefs = new AppPrefs();
}
