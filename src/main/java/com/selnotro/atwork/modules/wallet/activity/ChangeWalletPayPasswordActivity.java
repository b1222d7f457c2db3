/*
 * Lets the user replace the wallet's pay password from a form of three fields. The commit button
 * checks the two new entries on the device, then posts the old and new passwords as JSON to the
 * wallet's modify-pay-password address. The answer either closes the screen with a success toast
 * or goes to the error handler under the wallet module. Other screens start it through
 * createIntent.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtil;

/**
 * Changes the pay password: the old one, then the new one twice.
 */
public class ChangeWalletPayPasswordActivity extends FragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ChangeWalletPayPasswordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_wallet_pay_password);
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.modify_pay_password);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        findViewById(R.id.change_pay_password_commit).setOnClickListener(v -> commit());
    }

    /**
     * Reads a field's current text by id. Each id must belong to an EditText in this layout, or
     * the cast fails.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    private void commit() {
        String newPassword = text(R.id.change_pay_password_new);
        // The entries must match before the length is checked, so two differing entries show the
        // mismatch message whatever their length.
        if (!newPassword.equals(text(R.id.change_pay_password_confirm))) {
            ToastUtil.showToast(R.string.new_pwd_input_different);
            return;
        }
        // Exactly six characters pass. "12345" or "1234567" stop here with the six-digit tip, and
        // nothing is sent.
        if (6 != newPassword.length()) {
            ToastUtil.showToast(R.string.please_set_6_digit_password_tip);
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("old_password", text(R.id.change_pay_password_old));
        body.addProperty("password", newPassword);
        // The old password is not checked here. The server's answer alone decides between the
        // success path and the error path below.
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getWalletModifyPayPasswordUrl(), body.toString(),
                BasicResponseJSON.class, result -> {
                    if (result.isRequestSuccess()) {
                        ToastUtil.showToast(R.string.setting_success);
                        finish();
                    } else {
                        ErrorHandler.handleError(ErrorHandler.ErrorModule.WalletSetInfo, result.getErrorCode(), result.getErrorMessage());
                    }
                });
    }
}
