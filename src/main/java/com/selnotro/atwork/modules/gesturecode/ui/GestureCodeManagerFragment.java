/*
 * Shows the gesture password settings as a list built from a string array resource, with rows
 * supplied by an adapter that is given this fragment. When a result comes back to this fragment
 * with RESULT_OK, the request code decides the change. Code 1 turns the gesture code off and
 * resets mLastCodeLockTime to -1. Code 0 turns it on and sets mIsInitOpenCodeLock. The list is
 * redrawn after every result so its rows can show the new settings.
 */
package com.selnotro.atwork.modules.gesturecode.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.modules.gesturecode.adapter.GestureCodeManagerAdapter;
import com.selnotro.atwork.support.BaseFragment;

public class GestureCodeManagerFragment extends BaseFragment {

    private static final String TAG = "GestureCodeManagerFragment";

    private ImageView backButton;

    private ListView listView;
    private String[] menuItems;
    private GestureCodeManagerAdapter adapter;
    private TextView mTvTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_code_manager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListeners();

        mTvTitle.setText(R.string.gesture_password_manager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here, and onActivityResult calls notifyDataSetChanged on it, so it
        // must exist before any result arrives.
        menuItems = getResources().getStringArray(R.array.gesture_code_manager_array);
        adapter = new GestureCodeManagerAdapter(this, menuItems);
        listView.setAdapter(adapter);
    }


    @Override
    protected void initViews(View rootView) {
        mTvTitle = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        backButton = (ImageView) rootView.findViewById(R.id.title_bar_common_back);

        listView = (ListView) rootView.findViewById(R.id.list);
        // Passing null removes the divider lines between rows.
        listView.setDivider(null);
    }

    private void initListeners() {
        backButton.setOnClickListener((View v) -> onBackPressed());


    }

    /**
     * Closes the activity with a left-to-right exit animation and returns false.
     */
    @Override
    protected boolean onBackPressed() {
        mActivity.finish();
        mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(Activity.RESULT_OK == resultCode){
            if(1 == requestCode){
                OrganizationSettingsHelper.getInstance().setGestureCodeEnabled(mActivity, false);

                // 重置锁屏时间
                AppSessionManager.getInstance().mLastCodeLockTime = -1;
            }else if(requestCode == 0){
                OrganizationSettingsHelper.getInstance().setGestureCodeEnabled(mActivity, true);
                AppSessionManager.getInstance().mIsInitOpenCodeLock = true;
            }
        }

        // This runs for every result, including canceled ones and unknown request codes, so the
        // rows are re-bound whatever came back.
        adapter.notifyDataSetChanged();

    }
}
