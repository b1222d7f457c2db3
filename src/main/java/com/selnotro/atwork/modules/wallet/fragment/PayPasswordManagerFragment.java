/*
 * Shows the pay-password settings menu, whose three rows open the change-password screen, the
 * set-password screen in FIND mode, and the bind-mobile screen in MODIFY mode. The bound mobile
 * number is first filled in from cached wallet info when the view is created, then refreshed from
 * the server on every onStart, so a number changed on the bind-mobile screen appears here on
 * return.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;
import com.selnotro.atwork.modules.wallet.activity.ChangeWalletPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.manager.WalletRequests;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;

public class PayPasswordManagerFragment extends BaseFragment {

    private ImageView backButton;
    private TextView mTvTitle;

    private RelativeLayout modifyPasswordItem;
    private RelativeLayout findPasswordItem;
    private RelativeLayout modifyMobileItem;

    private TextView mobileText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_pay_manager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListeners();
        updateViews();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs every time the fragment becomes visible, not only the first time, so the number is
        // reloaded after returning from another screen.
        loadMobile();
    }

    private void loadMobile() {
        // On success the server's mobile replaces the cached one; on error only ErrorHandler
        // reports it, and the cached text stays on screen.
        WalletRequests.getWalletInfo(new ApiCallback2<WalletInfo>() {
            @Override
            public void onSuccess(WalletInfo walletInfo) {
                handleWalletInfo(walletInfo);
            }

            public void handleWalletInfo(WalletInfo walletInfo) {
                mobileText.setText(walletInfo.mobile);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    @Override
    protected void initViews(View rootView) {
        backButton = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) rootView.findViewById(R.id.title_bar_common_title);

        modifyPasswordItem = (RelativeLayout) rootView.findViewById(R.id.rl_modify_pay_password);
        findPasswordItem = (RelativeLayout) rootView.findViewById(R.id.rl_find_pay_password);
        modifyMobileItem = (RelativeLayout) rootView.findViewById(R.id.rl_modify_mobile);
        mobileText = (TextView) rootView.findViewById(R.id.tv_mobile);
    }

    private void setupListeners() {
        backButton.setOnClickListener(v -> onBackPressed());

        modifyPasswordItem.setOnClickListener(v -> {
            Intent intent = ChangeWalletPayPasswordActivity.createIntent(getActivity());
            startActivity(intent);
        });

        findPasswordItem.setOnClickListener(v -> {
            // Passes null as the third argument; only the INIT flow from the bind-mobile screen
            // supplies a token there.
            Intent intent = WalletForcedSetPayPasswordActivity.createIntent(getActivity(), WalletForcedSetPayPasswordActivity.SetPayPasswordMode.FIND, null);
            startActivity(intent);
        });

        modifyMobileItem.setOnClickListener(v -> {
            // MODIFY mode makes the bind-mobile screen show the current number and ask for the pay
            // password before submitting.
            Intent intent = WalletBindMobileActivity.createIntent(getActivity(), WalletBindMobileActivity.BindMobileMode.MODIFY);
            startActivity(intent);
        });
    }

    private void updateViews() {
        mTvTitle.setText(R.string.pay_password_manager);

        // Cached wallet info gives an immediate value before the network result from loadMobile
        // arrives; when it is null the field is left as the layout sets it.
        WalletInfo walletInfo = OrganizationSettingsHelper.getInstance().getWalletInfo(getActivity());
        if (null != walletInfo) {
            mobileText.setText(walletInfo.mobile);
        }
    }


    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }


}
