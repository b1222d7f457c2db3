/*
 * Shows the configured search categories as welcome entries, one row per array element titled
 * through SearchTitleHelper, with a divider after every row except the last.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.modules.search.util.SearchTitleHelper;

public class SearchWelcomeAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private final LayoutInflater mInflater;

    /**
     * Held by reference, so changes to the caller's array appear on the next bind; getItemCount
     * reads its length each time.
     */
    private SearchType[] categories;

    public SearchWelcomeAdapter(Context context, SearchType[] categories) {
        mContext = context;
        this.mInflater = LayoutInflater.from(mContext);

        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_search_welcome_entry, parent, false);

        WelcomeEntryHolder holder = new WelcomeEntryHolder(view);
        // Sets the divider height once per holder, when it is created, to whatever
        // ScreenUtils.getViewHeight reports for the title view.
        holder.dividerView.getLayoutParams().height = ScreenUtils.getViewHeight(holder.titleView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final WelcomeEntryHolder welcomeEntryHolder = (WelcomeEntryHolder) holder;

        SearchType category = categories[position];
        welcomeEntryHolder.titleView.setText(SearchTitleHelper.getTitle(category));

        // (position + 1) % length is 0 only at the last position. With 4 categories, position 3
        // gives 4 % 4 = 0 and hides the divider; the else branch restores it because holders are
        // recycled.
        if ((position + 1) % categories.length == 0) {
            welcomeEntryHolder.dividerView.setVisibility(View.GONE);
        } else {
            welcomeEntryHolder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return categories.length;
    }

    /**
     * Caches the title and divider views so binding does not repeat findViewById.
     */
    public static class WelcomeEntryHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View dividerView;

        public WelcomeEntryHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_welcome_entry);
            dividerView = view.findViewById(R.id.v_divider);
        }
    }
}
