/*
 * Lists option titles as rows inflated from one layout, each with an icon from the same index of
 * an optional typed array. A row's item is its title string and its id is its position.
 */
package com.selnotro.atwork.modules.common.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * Rows of options, each a title with an optional icon; an item is its title.
 */
public class OptionListAdapter extends BaseAdapter {

    private final Context mContext;
    private final String[] mTitles;
    /**
     * When given, it must hold at least as many entries as there are titles, because getView reads
     * the icon at the row's position.
     */
    private final TypedArray mIcons;

    /**
     * @param icons the rows' icons in the titles' order, or null for rows without icons
     */
    public OptionListAdapter(Context context, String[] titles, TypedArray icons) {
        mContext = context;
        mTitles = titles;
        mIcons = icons;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public String getItem(int position) {
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so the title and icon state are written again on every call.
        View view = null != convertView ? convertView : LayoutInflater.from(mContext).inflate(R.layout.item_option, parent, false);
        ((TextView) view.findViewById(R.id.option_title)).setText(mTitles[position]);
        ImageView iconView = view.findViewById(R.id.option_icon);
        if (null == mIcons) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(mIcons.getDrawable(position));
        }
        return view;
    }
}
