package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.bing.fragment.BingListFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The host of the bing list; with unread bings it opens on the new tab.
 */
public class BingListActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, boolean hasUnread) {
        // The fragment is made with no arguments, so this flag reaches it only through the
        // activity's intent, under this exact key.
        return new Intent(context, BingListActivity.class).putExtra("DATA_BING_HAS_UNREAD", hasUnread);
    }

    @Override
    protected Fragment createFragment() {
        return new BingListFragment();
    }
}
