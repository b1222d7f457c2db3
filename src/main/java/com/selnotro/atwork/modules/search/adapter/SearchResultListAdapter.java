/*
 * Adapts a given list of search results for a RecyclerView, choosing a view for each position. A
 * SearchTextTitleItem gets a plain TextView, and every other item gets a SearchListItemView. The
 * list is kept as given rather than copied, so the caller's changes show once it notifies the
 * adapter. setKey sets the text that each result row is bound with.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.search.component.SearchListItemView;
import com.selnotro.atwork.modules.search.dialog.SearchDialogFragment;
import com.selnotro.atwork.modules.search.model.SearchTextTitleItem;

import java.util.List;

/**
 * One result page's rows: a section title or tip for each {@link SearchTextTitleItem}, a result
 * row for every other item.
 */
public class SearchResultListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    private final Context mContext;
    private final List<ShowListItem> mItems;
    private String mKey = "";

    public SearchResultListAdapter(Context context, List<ShowListItem> items) {
        mContext = context;
        mItems = items;
    }

    public SearchResultListAdapter setKey(String key) {
        // A null key becomes empty, so rows are never bound with null.
        mKey = null == key ? "" : key;
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position) instanceof SearchTextTitleItem ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Title rows are plain text views built in code; result rows use the default search
        // action.
        View view = TYPE_TITLE == viewType ? new TextView(mContext) : new SearchListItemView(mContext, SearchDialogFragment.SearchAction.DEFAULT);
        // RecyclerView layout params, so each row spans the list's width and wraps its height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An empty anonymous subclass, because ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShowListItem item = mItems.get(position);
        // The branch goes by the view; onCreateViewHolder built it from the same type check, so
        // any other view here is the TextView of a title item.
        if (holder.itemView instanceof SearchListItemView) {
            ((SearchListItemView) holder.itemView).bind(item, mKey);
            return;
        }
        TextView titleView = (TextView) holder.itemView;
        titleView.setText(item.getTitle());
        // Tips take common_text_color_999; section titles take common_item_black.
        titleView.setTextColor(ContextCompat.getColor(mContext, ((SearchTextTitleItem) item).isTip ? R.color.common_text_color_999 : R.color.common_item_black));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
