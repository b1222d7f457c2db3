/*
 * Hosts a BingReadStatusFragment; newIntent puts the bing id under "bing_id" and the chosen
 * ReadStatus under "read_or_unread".
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.bing.fragment.BingReadStatusFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The host of a bing's confirmed and unconfirmed members.
 */
public class BingReadStatusActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, String bingId, BingReadStatusFragment.ReadStatus readStatus) {
        return new Intent(context, BingReadStatusActivity.class).putExtra("bing_id", bingId).putExtra("read_or_unread", readStatus);
    }

    /**
     * The fragment gets no arguments; the extras travel only on this activity's intent.
     */
    @Override
    protected Fragment createFragment() {
        return new BingReadStatusFragment();
    }
}
