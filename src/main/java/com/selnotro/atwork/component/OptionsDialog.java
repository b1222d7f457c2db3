/*
 * DialogFragment that builds a plain Dialog around a ListView, with each option shown in the
 * option_title view of an item_option row. Options and listener are read when onCreateDialog runs,
 * so they must be set before the dialog is shown.
 */
package com.selnotro.atwork.component;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selnotro.atwork.R;

/**
 * A list of options; a tap tells the listener which one.
 */
public class OptionsDialog extends DialogFragment {

    public interface OnOptionSelectedListener {
        void onOptionSelected(String option);
    }

    /**
     * Starts as an empty array, so the adapter gets an empty list when no options were set.
     */
    private String[] options = new String[0];
    private OnOptionSelectedListener listener;

    public void setOptions(String[] options) {
        this.options = options;
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        ListView listView = new ListView(requireContext());
        listView.setId(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.item_option, R.id.option_title, options));
        // The listener is called without a null check, so it must be set before any tap; the
        // dialog does not close itself on a tap.
        listView.setOnItemClickListener((parent, view, position, id) -> listener.onOptionSelected(options[position]));
        dialog.setContentView(listView);
        return dialog;
    }
}
