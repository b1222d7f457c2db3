/*
 * Dialog on the dialog_loading layout that cannot be cancelled by default. The show variants
 * either change cancelability or set the loading_text label before showing.
 */
package com.selnotro.atwork.component;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * A modal "working" dialog shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        setContentView(R.layout.dialog_loading);
    }

    /**
     * Nothing resets the flag, so it stays in force for later plain show() calls.
     */
    public void show(boolean cancelable) {
        setCancelable(cancelable);
        show();
    }

    /**
     * The text also stays for later shows, until another call replaces it.
     */
    public void showMessage(String message) {
        ((TextView) findViewById(R.id.loading_text)).setText(message);
        show();
    }

    public void show(int resId) {
        ((TextView) findViewById(R.id.loading_text)).setText(resId);
        show();
    }
}
