/*
 * Hosts a BlockHistoryFragment in the block history container and picks the title from the same
 * type extra the fragment gets.
 */
package com.mitavel.security.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.mitavel.security.R;
import com.mitavel.security.blockhistory.BlockHistoryFragment;
import com.mitavel.security.model.BlockHistoryEntity;

/**
 * Shows the blocked calls or messages: the intent's "param1" ("call_log" or "sms") is passed on
 * to the BlockHistoryFragment as its own "param1".
 */
public class BlockHistoryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.whitelist_block_history_layout);

		Bundle args = new Bundle();
		// A missing extra is passed on as null, which both the fragment and the title treat as
		// calls.
		args.putString("param1", getIntent().getStringExtra("param1"));
		BlockHistoryFragment fragment = new BlockHistoryFragment();
		fragment.setArguments(args);
		replaceFragment(R.id.block_history_container, fragment);
	}

	/**
	 * Matches the fragment, which shows calls for a missing or empty type and messages otherwise.
	 */
	@Override
	protected Object getTitleText() {
		String type = getIntent().getStringExtra("param1");
		// Example: "sms" fails both tests and gives the messages title; null or "" gives the calls
		// title.
		if (TextUtils.isEmpty(type) || BlockHistoryEntity.CALL_LOG.equals(type)) {
			return R.string.home_blocked_calls;
		}
		return R.string.home_blocked_messages;
	}
}
