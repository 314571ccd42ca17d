/*
 * Shows a six-page carousel that turns every five seconds, a buy or renew button, and a renewal
 * list run by a RenewalHelper. onCreate subscribes to the update success and failure actions, then
 * builds the pager and starts the slide timer. The java.util.Timer fires on its own thread and
 * only posts an empty message to the Handler, which advances currentPage and moves the indicator
 * on the main thread. A manual page change restarts the timer. The button label follows
 * AccountSession's premium state on resume and after an event is dismissed, and onDestroy undoes
 * the subscriptions and stops the timer.
 */
package com.mitavel.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.blockhistory.CheckUpPagerAdapter;
import com.mitavel.security.blockhistory.ZonePage;
import com.mitavel.security.event.Actions;
import com.mitavel.security.event.BroadcastListener;
import com.mitavel.security.contacts.Logger;
import com.mitavel.security.customview.FreeRockCirclePageIndicator;
import com.mitavel.security.customview.PageChangeListener;
import com.mitavel.security.helper.DatabaseUpdater;
import com.mitavel.security.helper.RenewalHelper;
import com.mitavel.security.storage.AccountSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PremiumZoneActivity extends BaseActivity implements BroadcastListener {
    private AccountSession account = new AccountSession();
    private ViewPager pager;
    private CheckUpPagerAdapter pagerAdapter;
    private List<ZonePage> items;
	private TextView buyText;
	FreeRockCirclePageIndicator pageIndicator;
	DatabaseUpdater upgradeHelper = new DatabaseUpdater();
	private RenewalHelper renewalHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.premium_zone_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Both registrations are undone in onDestroy, and onAction handles exactly these two
        // actions.
        Actions.getInstance().register(Actions.ACTION_UPDATE_SUCCESS, this);
        Actions.getInstance().register(Actions.ACTION_UPDATE_FAILED, this);
        renewalHelper = new RenewalHelper(this);
        setUpViews();
        
    }

    @Override
    protected Object getTitleText() {
        return R.string.preminu_zone;
    }
    
    protected void setUpViews() {
    	
    	items = new ArrayList<ZonePage>();
    	// Six pages with indices 0 to 5; the Handler wraps currentPage at 6, so this count and
    	// that check must change together.
    	for(int i = 0; i < 6; i++) {
    		ZonePage item = new ZonePage();
    		item.setPageIndex(i);
    		items.add(item);
    	}
    	
    	pagerAdapter = new CheckUpPagerAdapter(getSupportFragmentManager(), items);
    	
    	pager = (ViewPager) findViewById(R.id.pager);
		pageIndicator = (FreeRockCirclePageIndicator) findViewById(R.id.indicator);
		pager.setAdapter(pagerAdapter);
		pageIndicator.setViewPager(pager);
		// A swipe records the chosen page and restarts the timer, so the next automatic turn comes
		// a full five seconds later and starts from the page the user picked.
		pageIndicator.setPageChangeListener(new PageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				currentPage = page;
				cancelSlideTimer();
				startSlideTimer();
			}
		});
	
    
		View btnBuy = findViewById(R.id.view_layout);
    	
    	buyText = (TextView) findViewById(R.id.premium_buy_text);
    	
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				upgradeHelper.update(PremiumZoneActivity.this, false);
			}
		});
		
		// The right title image becomes a refresh icon, matching onRightClicked below, which asks
		// the renewal helper for an update.
		titleImage2View.setImageDrawable(getResources().getDrawable(R.drawable.icon_refresh_gray));
		
		startSlideTimer();
    	
    }

	@Override
	protected void onRightClicked(View badge) {
		renewalHelper.requestUpdate(getSupportLoaderManager());
		
		super.onRightClicked(badge);
	}
	
	@Override
	protected void onDestroy() {
		Actions.getInstance().unregister(Actions.ACTION_UPDATE_SUCCESS, this);
		Actions.getInstance().unregister(Actions.ACTION_UPDATE_FAILED, this);
		
		if(items != null) items.clear();
		
		cancelSlideTimer();
		super.onDestroy();
	}
	
	/**
	 * Clears both references after cancelling, so calling it again, or before any start, does
	 * nothing; startSlideTimer always makes a new Timer, so without this first the old one would
	 * keep firing alongside it.
	 */
	final void cancelSlideTimer() {
		if(slideTask != null) slideTask.cancel();
		slideTask = null;
		if(slideTimer != null) slideTimer.cancel();
		slideTimer = null;
	}
	
	final void startSlideTimer() {
		slideTimer = new Timer();
		slideTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		
		// First run after 5000 ms, then every 5000 ms, on the Timer's background thread; that is
		// why the task only sends a message instead of touching views.
		slideTimer.schedule(slideTask , 5000, 5000);
	}

	private Timer slideTimer;
	private TimerTask slideTask;
	int currentPage = 0;
	/**
	 * Runs on the thread that created the activity, so the indicator can be moved here; from page
	 * 5 the count reaches 6 and wraps to 0.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			currentPage++;
			// wrap around after the sixth page
			if (currentPage == 6) {
				currentPage = 0;
			}
			pageIndicator.setCurrentItem(currentPage);
		}
	};	
	
	@Override
	protected void onResume() {
		// The label is picked again on each resume, so a purchase made elsewhere shows as soon as
		// the screen returns.
		if(account.isPremium()) {
			buyText.setText(R.string.premium_zone_renewals);
		} else {
			buyText.setText(R.string.btn_upgrade);
		}
		renewalHelper.refresh();
		renewalHelper.setListTitle(getString(R.string.premium_zone_list_title));
		super.onResume();
	}
	@Override
	protected void onEventDismissed() {
		// Repeats the onResume label choice after refreshing the renewal list, because the account
		// state may have changed while the event was shown.
		Logger.info("account change");
		super.onEventDismissed();
		renewalHelper.refresh();
		if(account.isPremium()) {
			buyText.setText(R.string.premium_zone_renewals);
		} else {
			buyText.setText(R.string.btn_upgrade);
		}
	}
	
	
	@Override
	public void onAction(Intent intent) {
		String action = intent.getAction();
		if(action.equals(Actions.ACTION_UPDATE_SUCCESS)) {
			renewalHelper.onUpdateFinished();
		} else if(action.equals(Actions.ACTION_UPDATE_FAILED)) {
			Logger.verbose("update failed");
		}
	}
}
