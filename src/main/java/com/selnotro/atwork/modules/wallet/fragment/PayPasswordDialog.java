/*
 * Dialog that collects the six-digit pay password. Callers set the title, amount and listener
 * through init and the setter before the dialog is shown, because onCreateView reads those fields
 * when it builds the view. A watcher on the input calls the listener each time the text reaches
 * six characters.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.listener.SimpleTextWatcher;

/**
 * Asks for the six-digit pay password; the sixth digit hands it to the listener.
 */
public class PayPasswordDialog extends DialogFragment {

    public enum Mode {
        /**
         * Proves the user may make a change.
         */
        VERIFY
    }

    /**
     * The listener fires whenever the text is exactly this long. Deleting a digit and typing it
     * again sends the password again.
     */
    private static final int PASSWORD_LENGTH = 6;

    private String mTitle;
    private String mAmount;
    private OnPasswordInputDoneListener mListener;

    /**
     * @param title a title over the pad, or "" for the default
     * @param amount an amount to show, or "" for none
     */
    public void init(Mode mode, String title, String amount) {
        mTitle = title;
        mAmount = amount;
    }

    public void setOnPasswordInputDoneListener(OnPasswordInputDoneListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pay_password, container, false);
        // A null or empty title keeps the title that the layout already has.
        if (null != mTitle && !mTitle.isEmpty()) {
            ((TextView) view.findViewById(R.id.pay_password_title)).setText(mTitle);
        }
        TextView amountView = view.findViewById(R.id.pay_password_amount);
        amountView.setText(mAmount);
        // With no amount, the line is set to GONE, so it takes no space in the layout.
        amountView.setVisibility(null == mAmount || mAmount.isEmpty() ? View.GONE : View.VISIBLE);
        EditText input = view.findViewById(R.id.pay_password_input);
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // With no listener set, reaching six digits does nothing.
                if (PASSWORD_LENGTH == s.length() && null != mListener) {
                    mListener.onPasswordInputDone(s.toString());
                }
            }
        });
        return view;
    }

    public interface OnPasswordInputDoneListener {
        void onPasswordInputDone(String password);
    }
}
