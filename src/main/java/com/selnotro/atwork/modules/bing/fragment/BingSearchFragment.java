/*
 * Runs a live, case-insensitive search over the user's bings inside a dialog. Each change to the
 * key field asks BingManager for the ALL tab. Answers whose key no longer matches the field are
 * dropped. Otherwise one ArrayAdapter is refilled with a SearchBingItem for each bing whose
 * content contains the key. Rows are BingSearchListItemViews given the field's current text, and a
 * tap hands the bing's id to BingDetailActivity and closes the dialog.
 */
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
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.model.BingInfo;
import com.selnotro.atwork.modules.bing.model.BingTab;
import com.selnotro.atwork.modules.contact.component.BingSearchListItemView;

import java.util.Locale;

/**
 * Finds the user's bings whose text holds the typed words, each in a found bing's row with the
 * words marked; a tap opens the bing.
 */
public class BingSearchFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bing_search, container, false);
        ListView resultView = view.findViewById(R.id.lv_bing_search_result);
        EditText keyView = view.findViewById(R.id.et_bing_search_key);
        // Resource id 0 is never inflated because getView is overridden. A recycled row is reused
        // only when it is already a BingSearchListItemView.
        ArrayAdapter<SearchBingItem> adapter = new ArrayAdapter<SearchBingItem>(inflater.getContext(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                BingSearchListItemView row = convertView instanceof BingSearchListItemView ? (BingSearchListItemView) convertView
                        : new BingSearchListItemView(getContext());
                // The row gets the trimmed key in the case the user typed it, not the lowercased
                // key used for matching.
                row.setData(getItem(position), keyView.getText().toString().trim());
                return row;
            }
        };
        resultView.setAdapter(adapter);
        resultView.setOnItemClickListener((parent, row, position, id) -> {
            startActivity(BingDetailActivity.newIntent(getActivity(), adapter.getItem(position).getBingId()));
            dismiss();
        });
        keyView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Lowercasing with Locale.ROOT on both sides makes the match ignore case the same
                // way on any device locale, so typing "Report" finds "quarterly report".
                String key = s.toString().trim().toLowerCase(Locale.ROOT);
                BingManager.getInstance().queryBingList(getActivity(), BingTab.ALL, null, bings -> {
                    // Answers can arrive after more typing. If the field has moved from "re" to
                    // "rep", the answer captured for "re" is dropped here, so it cannot overwrite
                    // the newer results.
                    if (!key.equals(keyView.getText().toString().trim().toLowerCase(Locale.ROOT))) {
                        return;
                    }
                    // The list is cleared before the refill, so a key with no matches, including
                    // an empty key, leaves it empty.
                    adapter.clear();
                    for (BingInfo bing : bings) {
                        // An empty key matches nothing, and bings with null content are skipped.
                        if (!key.isEmpty() && null != bing.mContent && bing.mContent.toLowerCase(Locale.ROOT).contains(key)) {
                            SearchBingItem item = new SearchBingItem();
                            item.mBingId = bing.mBingId;
                            item.mFromUserId = bing.mFrom;
                            item.mFromDomainId = bing.mFromDomain;
                            item.mContent = bing.mContent;
                            item.mTime = bing.deliveryTime;
                            adapter.add(item);
                        }
                    }
                });
            }
        });
        return view;
    }
}
