/*
 * Drives a ViewPager of search-result pages, one per category, with an aggregate SEARCH_ALL page
 * always placed first. initCategories has to run before anything else, because it fills both the
 * ordered category list and the per-category result map in the same order. Callers then clear
 * results or append them per category, and each change calls notifyDataSetChanged. Because
 * getItemPosition returns POSITION_NONE, every page is reinflated with a fresh RecyclerView and
 * list adapter built from getItemsAt. The SEARCH_ALL page is recomputed each time by joining the
 * other categories' lists under title rows.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.modules.search.callback.SearchActionListener;
import com.selnotro.atwork.modules.search.model.SearchTextTitleItem;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.modules.search.util.SearchTitleHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import static com.selnotro.atwork.modules.search.model.SearchType.SEARCH_ALL;
import static com.selnotro.atwork.modules.search.model.SearchType.SEARCH_APP;
import static com.selnotro.atwork.modules.search.model.SearchType.SEARCH_BING;
import static com.selnotro.atwork.modules.search.model.SearchType.SEARCH_DISCUSSION;
import static com.selnotro.atwork.modules.search.model.SearchType.SEARCH_MESSAGES;
import static com.selnotro.atwork.modules.search.model.SearchType.SEARCH_USER;

public class SearchResultPagerAdapter extends PagerAdapter {

    private String key;
    private SearchActionListener listener;

    /**
     * Insertion order matches the categories list, so getCount (the map size) lines up with
     * positions. A duplicate category, or SEARCH_ALL passed in again, adds a second list entry but
     * no new map key, which leaves getCount smaller than categories.size().
     */
    private LinkedHashMap<SearchType, List<ShowListItem>> resultsByCategory = new LinkedHashMap<>();
    private List<SearchType> categories = new ArrayList<>();

    private Context mContext;

    public SearchResultPagerAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Puts SEARCH_ALL at position 0, then each given category in array order, each with an empty
     * list. A second call appends the categories to the list again and replaces their stored lists
     * with empty ones.
     */
    public void initCategories(SearchType[] categories) {
        this.categories.add(SEARCH_ALL);
        this.resultsByCategory.put(SEARCH_ALL, new ArrayList<>());

        for (SearchType category : categories) {
            this.categories.add(category);
            this.resultsByCategory.put(category, new ArrayList<>());
        }
    }

    /**
     * Empties each list in place and keeps the map keys, so addResults still finds its category
     * afterwards.
     */
    public void clearResults() {
        Collection<List<ShowListItem>> results = resultsByCategory.values();
        for (List<ShowListItem> result : results) {
            result.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * The category must have been registered by initCategories, otherwise get returns null and
     * addAll throws NullPointerException. Results accumulate until clearResults. Items added under
     * SEARCH_ALL never show on its page, because that page is built from the other lists.
     */
    public void addResults(SearchType category, List<? extends ShowListItem> results) {
        resultsByCategory.get(category).addAll(results);
        this.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With a null root the inflated view has no parent, so the check below passes and the view
        // is attached to the container.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_search_result, null);

        if (view.getParent() == null) {
            container.addView(view);
        }

        RecyclerView recyclerView = view.findViewById(R.id.rv_item_pager_search_result);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        // Each instantiation binds the current results for this position and the current search
        // key.
        SearchResultListAdapter adapter = new SearchResultListAdapter(mContext, getItemsAt(position));
        adapter.setKey(key);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Returning false leaves the event to the RecyclerView, so scrolling still works; the
        // listener is only notified.
        recyclerView.setOnTouchListener((v, event) -> {
            if(listener != null) {
                listener.onResultsTouched();
            };

            return false;
        });

        return view;
    }

    @Override
    public int getCount() {
        return resultsByCategory.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Any exception from removeView is caught and printed, so page teardown does not propagate
        // it.
        try {
            container.removeView((View) view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        SearchType category = categories.get(position);
        return SearchTitleHelper.getTitle(category);
    }

    /**
     * SEARCH_ALL yields a freshly built list on every call; other categories return the stored
     * list itself.
     */
    public List<ShowListItem> getItemsAt(int position) {
        SearchType category = categories.get(position);
        if (SEARCH_ALL == category) {
            return buildAllResults();
        }

        return resultsByCategory.get(category);
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Builds a detached tab view showing this position's page title in the common_text_color_999
     * color.
     */
    public View createTabView(Context context, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custom_tab, null);

        TextView tvTitle = v.findViewById(R.id.tv_custom);
        tvTitle.setText(getPageTitle(position));
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_999));
        return v;
    }

    /**
     * Group order is fixed (users, discussions, apps, messages, Bing) whatever order
     * initCategories received, and empty or unregistered categories are skipped. For example, 21
     * users and 3 apps give a user title, 21 users, a tip row, an app title and 3 apps, which
     * makes 27 items.
     */
    public List<ShowListItem> buildAllResults() {
        List<ShowListItem> result = new ArrayList<>();
        List<ShowListItem> userResults = resultsByCategory.get(SEARCH_USER);

        if (!CollectionUtil.isEmpty(userResults)) {
            result.add(createUserTitle());
            result.addAll(userResults);
        }

        // The tip row follows the user block only when there are more than 20 users; exactly 20
        // adds none.
        if (userResults != null && userResults.size() > 20) {
            result.add(createTooMuchItem());
        }

        List<ShowListItem> discussionResults = resultsByCategory.get(SEARCH_DISCUSSION);
        if (!CollectionUtil.isEmpty(discussionResults)) {
            result.add(createGroupTitle());
            result.addAll(discussionResults);
        }

        List<ShowListItem> appResults = resultsByCategory.get(SEARCH_APP);
        if (!CollectionUtil.isEmpty(appResults)) {
            result.add(createAppTitle());
            result.addAll(appResults);
        }

        List<ShowListItem> messageResults = resultsByCategory.get(SEARCH_MESSAGES);
        if (!CollectionUtil.isEmpty(messageResults)) {
            result.add(createChatTitle());
            result.addAll(messageResults);
        }

        List<ShowListItem> bingResults = resultsByCategory.get(SEARCH_BING);
        if (!CollectionUtil.isEmpty(bingResults)) {
            result.add(createBingTitle());
            result.addAll(bingResults);
        }

        return result;
    }

    public void setListener(SearchActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the stored list, so for SEARCH_ALL this is the list that is never filled, not the
     * aggregate from buildAllResults.
     */
    public List<ShowListItem> getResults(SearchType category) {
        return this.resultsByCategory.get(category);
    }

    /**
     * Uses the same row type as the section titles, marked with isTip.
     */
    public SearchTextTitleItem createTooMuchItem() {
        SearchTextTitleItem item = new SearchTextTitleItem(mContext.getResources().getString(R.string.search_user_too_much));
        item.isTip = true;
        return item;
    }

    public SearchTextTitleItem createUserTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_user));
    }

    public SearchTextTitleItem createGroupTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_group));
    }

    public SearchTextTitleItem createAppTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_app));
    }

    public SearchTextTitleItem createChatTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_chat));
    }

    public SearchTextTitleItem createBingTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_bing));
    }

    // forces every page to be rebuilt on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so an identity check matches a
        // page to its view.
        return view == o;
    }
}
