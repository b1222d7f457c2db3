/*
 * Shows three radio buttons for the text size and stores the checked one as its index in a private
 * preferences file.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * Chooses the size of the app's text: small, normal or large, kept in the preferences.
 */
public class TextSizeSettingActivity extends FragmentActivity {

    private static final String SP_NAME = "text_size";
    private static final String KEY_TEXT_SIZE = "text_size";

    /**
     * Order matters here: a button's index in this array is the value that gets stored, so 0 is
     * small, 1 normal and 2 large.
     */
    private static final int[] SIZE_BUTTONS = {R.id.text_size_small, R.id.text_size_normal, R.id.text_size_large};

    public static Intent newIntent(Context context) {
        return new Intent(context, TextSizeSettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_size_setting);
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.text_size);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        RadioGroup sizes = findViewById(R.id.text_size_group);
        // When nothing has been saved yet, the default index 1 checks the normal button.
        sizes.check(SIZE_BUTTONS[getSharedPreferences(SP_NAME, MODE_PRIVATE).getInt(KEY_TEXT_SIZE, 1)]);
        // The listener is set after check, so opening the page does not write the preference back.
        sizes.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < SIZE_BUTTONS.length; i++) {
                if (SIZE_BUTTONS[i] == checkedId) {
                    // Example: checking the large button matches i = 2 and saves 2; apply writes
                    // the change in the background.
                    getSharedPreferences(SP_NAME, MODE_PRIVATE).edit().putInt(KEY_TEXT_SIZE, i).apply();
                }
            }
        });
    }
}
