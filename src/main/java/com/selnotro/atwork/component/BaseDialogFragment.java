package com.selnotro.atwork.component;

import android.support.v4.app.DialogFragment;

/**
 * The app's dialog pages.
 */
public class BaseDialogFragment extends DialogFragment {
}
