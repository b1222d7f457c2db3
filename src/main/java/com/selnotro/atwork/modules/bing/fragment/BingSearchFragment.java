package com.selnotro.atwork.modules.bing.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.BingManager;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.model.BingInfo;
import com.selnotro.atwork.modules.bing.model.BingTab;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the user's bings whose text holds the typed words; a tap opens the bing.
 */
public class BingSearchFragment extends DialogFragment {

    private final List<BingInfo> mFound = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bing_search, container, false);
        ListView resultView = view.findViewById(R.id.lv_bing_search_result);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        resultView.setAdapter(adapter);
        resultView.setOnItemClickListener((parent, row, position, id) -> {
            startActivity(BingDetailActivity.newIntent(getActivity(), mFound.get(position).mBingId));
            dismiss();
        });
        EditText keyView = view.findViewById(R.id.et_bing_search_key);
        keyView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString().trim().toLowerCase(Locale.ROOT);
                BingManager.getInstance().queryBingList(getActivity(), BingTab.ALL, null, bings -> {
                    if (!key.equals(keyView.getText().toString().trim().toLowerCase(Locale.ROOT))) {
                        return;
                    }
                    mFound.clear();
                    adapter.clear();
                    for (BingInfo bing : bings) {
                        if (!key.isEmpty() && null != bing.mContent && bing.mContent.toLowerCase(Locale.ROOT).contains(key)) {
                            mFound.add(bing);
                            adapter.add(bing.mContent);
                        }
                    }
                });
            }
        });
        return view;
    }
}
