package com.selnotro.atwork.component.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * A list adapter over one row layout: each data item is bound by {@link #convert}. The rows are
 * made as the holder class the subclass declares (a nested {@link BaseViewHolder} with a View
 * constructor), else as plain holders. With loading more enabled, a progress row follows the
 * data while a page loads.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /**
     * Negative so it can't clash with 0, the type of every data row.
     */
    private static final int TYPE_LOADING = -1;

    private final int mLayoutResId;

    protected List<T> mData;

    private boolean mEnableLoadMore;

    private boolean mLoading;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data;
    }

    protected abstract void convert(K helper, T item);

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (TYPE_LOADING == viewType) {
            // A plain holder whatever K is. It never reaches convert, since binding skips
            // positions past the data.
            return (K) new BaseViewHolder(new ProgressBar(parent.getContext()));
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        // Only classes declared in the concrete adapter class count, and the first BaseViewHolder
        // among them wins. It needs a constructor taking just a View, of any access. A non-static
        // inner class has none, so row creation then fails with IllegalStateException.
        for (Class<?> type : getClass().getDeclaredClasses()) {
            if (BaseViewHolder.class.isAssignableFrom(type)) {
                try {
                    Constructor<?> constructor = type.getDeclaredConstructor(View.class);
                    constructor.setAccessible(true);
                    return (K) constructor.newInstance(view);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Used when the adapter class declares no holder class.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        // A position past the data is the loading row, which has nothing to bind.
        if (position < mData.size()) {
            convert(holder, mData.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < mData.size() ? 0 : TYPE_LOADING;
    }

    @Override
    public int getItemCount() {
        // The loading row counts only while load-more is enabled and loading; e.g. 20 items while
        // loading give 21.
        return mData.size() + (mEnableLoadMore && mLoading ? 1 : 0);
    }

    public void setEnableLoadMore(boolean enable) {
        mEnableLoadMore = enable;
    }

    public void loadMoreShow() {
        mLoading = true;
        // Redraws every row, not just the last one.
        notifyDataSetChanged();
    }

    public void loadMoreHide() {
        mLoading = false;
        notifyDataSetChanged();
    }

    public boolean isLoading() {
        return mLoading;
    }
}
