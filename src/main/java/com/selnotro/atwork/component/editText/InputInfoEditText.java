/*
 * Wraps an inflated text field and clear icon in one row. A watcher added at construction shows
 * the icon while the text is non-empty and hides it when the text is empty. Tapping the icon
 * empties the field, which fires that watcher and hides the icon. Callers read the text through
 * getText, add their own watchers, or take the inner views directly.
 */
package com.selnotro.atwork.component.editText;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;

/**
 * An input row: a text field with a clear icon that shows while the field holds text.
 */
public class InputInfoEditText extends LinearLayout {

    private final EditText mEtInput;
    private final ImageView mIvCancel;

    public InputInfoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.component_input_info_edit_text, this, true);
        mEtInput = findViewById(R.id.input_info_edit);
        mIvCancel = findViewById(R.id.input_info_cancel);
        mIvCancel.setOnClickListener(v -> mEtInput.setText(null));
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including ones made in code. It does not run at
                // construction, so the icon's first visibility comes from the layout.
                mIvCancel.setVisibility(0 == s.length() ? View.GONE : View.VISIBLE);
            }
        });
    }

    public void setInputTextWatcher(TextWatcher watcher) {
        // Adds to the built-in watcher rather than replacing it. Each call adds one more, so
        // passing the same watcher twice runs it twice per edit.
        mEtInput.addTextChangedListener(watcher);
    }

    public String getText() {
        return mEtInput.getText().toString();
    }

    public void setHint(int resId) {
        mEtInput.setHint(resId);
    }

    public void setInputType(int inputType) {
        mEtInput.setInputType(inputType);
    }

    /**
     * @param inputType the password's input type
     * @param passwordVariation the variation within it that hides the characters
     */
    public void setPasswordInputType(int inputType, int passwordVariation) {
        mEtInput.setInputType(inputType | passwordVariation);
    }

    public EditText getEtInput() {
        return mEtInput;
    }

    public ImageView getIvCancel() {
        return mIvCancel;
    }
}
