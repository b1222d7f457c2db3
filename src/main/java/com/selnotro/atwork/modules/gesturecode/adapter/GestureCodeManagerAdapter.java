/*
 * Builds the rows of the gesture lock settings list and starts the page each row leads to. Row 0
 * is the switch and shows the lock's state. Every other row appears only while the lock is on and
 * leads to changing the gesture. Starts go through the fragment, so results come back to it under
 * request codes 0 and 1. The lock state is read from OrganizationSettingsHelper on each count and
 * each bind, so refreshing the list picks up a change.
 */
package com.selnotro.atwork.modules.gesturecode.adapter;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeLockActivity;

/**
 * The gesture lock's rows: the switch, and, while the lock is on, changing the gesture. The switch
 * opens a page for the fragment's result: request 0 sets a gesture to turn the lock on, request 1
 * checks the gesture to turn it off. Changing first checks the old gesture, then sets a new one.
 */
public class GestureCodeManagerAdapter extends BaseAdapter {

    private final Fragment mFragment;
    private final String[] mItems;

    public GestureCodeManagerAdapter(Fragment fragment, String[] items) {
        mFragment = fragment;
        mItems = items;
    }

    private boolean isLockEnabled() {
        return OrganizationSettingsHelper.getInstance().isGestureCodeEnabled(mFragment.getActivity());
    }

    @Override
    public int getCount() {
        // With the lock off, only the switch row is listed; with it on, every item in mItems.
        // Example: three titles give 1 row when off and 3 when on.
        return isLockEnabled() ? mItems.length : 1;
    }

    @Override
    public String getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null != convertView ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gesture_code_manager, parent, false);
        ((TextView) view.findViewById(R.id.gesture_manager_item_title)).setText(mItems[position]);
        TextView stateView = view.findViewById(R.id.gesture_manager_item_state);
        // Read once per bind and captured by the click listener, so a tap acts on the state the
        // row was drawn with.
        boolean enabled = isLockEnabled();
        if (0 == position) {
            stateView.setVisibility(View.VISIBLE);
            stateView.setText(enabled ? R.string.gesture_code_on : R.string.gesture_code_off);
            // A listener is set on every bind, replacing the one left from the row's last
            // position.
            view.setOnClickListener(v -> {
                if (enabled) {
                    // Lock on: open the unlock page with "action_close_switch" 1 under request 1,
                    // to confirm the current gesture before the lock is turned off.
                    mFragment.startActivityForResult(GestureCodeLockActivity.newIntent(mFragment.getActivity()).putExtra("action_close_switch", 1), 1);
                } else {
                    // Lock off: open the input page in mode 0 under request 0, to set a gesture
                    // and turn the lock on.
                    mFragment.startActivityForResult(GestureCodeInputActivity.newIntent(mFragment.getActivity(), 0), 0);
                }
            });
        } else {
            stateView.setVisibility(View.GONE);
            // Changing the gesture goes through the unlock page, which routes on to the input
            // page. No result is asked for.
            view.setOnClickListener(v -> mFragment.startActivity(GestureCodeLockActivity.newIntent(mFragment.getActivity())
                    .putExtra("action_route_class", GestureCodeInputActivity.class)));
        }
        return view;
    }
}
