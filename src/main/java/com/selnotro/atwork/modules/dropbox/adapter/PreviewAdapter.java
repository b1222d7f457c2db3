/*
 * Feeds a ViewPager one image page per path in the list given at construction. Each page is a new
 * ImageView, created when the pager asks for it and removed when the pager drops it.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnotro.atwork.utils.ImageLoader;

import java.util.List;

/**
 * The pages of a file's online preview, each an image loaded from its URL.
 */
public class PreviewAdapter extends PagerAdapter {

    private final Activity mActivity;

    private final List<String> mPaths;

    public PreviewAdapter(Activity activity, List<String> paths) {
        mActivity = activity;
        mPaths = paths;
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(mActivity);
        // The path is stored as the view's tag, tying the page to the image it shows.
        page.setTag(mPaths.get(position));
        ImageLoader.displayImage(mPaths.get(position), page, ImageLoader.getDefaultOptions());
        // Added before returning because the pager matches pages to views by identity in
        // isViewFromObject.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
