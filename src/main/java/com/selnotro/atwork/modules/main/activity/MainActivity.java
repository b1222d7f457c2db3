package com.selnotro.atwork.modules.main.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selnotro.atwork.R;

/**
 * The launcher: the home frame that hosts the home page.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
