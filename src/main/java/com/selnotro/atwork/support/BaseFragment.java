package com.selnotro.atwork.support;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.selnotro.atwork.R;
import com.takwolf.android.lock9.Lock9View;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base of the app's pages. It keeps the host activity, runs {@link #initViews(View)} once the view
 * exists, and receives the host's back presses through {@link #onBackPressed()}.
 */
public class BaseFragment extends Fragment {

    /**
     * Set in onAttach and never cleared. It is null before the page is attached, so finish and
     * finishScreen need an attached page.
     */
    public Activity mActivity;

    private Lock9View mLockView;

    /**
     * The pages alive that drop the user's data on sign-out.
     */
    private static final Set<OnClearDataListener> sClearDataListeners = new CopyOnWriteArraySet<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page registers just by implementing OnClearDataListener; it needs no extra call.
        if (this instanceof OnClearDataListener) {
            sClearDataListeners.add((OnClearDataListener) this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps a destroyed page from being told to clear. Removing a page that
        // was never added does nothing.
        sClearDataListeners.remove(this);
    }

    /**
     * Tells the pages alive to drop the signed-in user's data they hold.
     */
    public static void clearData() {
        // The copy-on-write set iterates over a snapshot, so a listener can unregister during the
        // loop without breaking it.
        for (OnClearDataListener listener : sClearDataListeners) {
            listener.onClearData();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity throws ClassCastException here.
        mActivity = (Activity) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs inside super.onViewCreated, so subclass code after that call can use the
        // views.
        initViews(view);
    }

    /**
     * Looks up the page's views; subclasses use them right after {@code super.onViewCreated}.
     */
    protected void initViews(View view) {
    }

    /**
     * The page's content view, where a page keeps one.
     */
    protected View getContentView() {
        return null;
    }

    /**
     * The host's back press.
     *
     * @return true when the page handled it without leaving
     */
    protected boolean onBackPressed() {
        // By default the page does not handle the press.
        return false;
    }

    public void refreshViews() {
    }

    /**
     * Keeps the page's gesture view, whose drawn path is cleared when the page pauses.
     */
    protected void registerLockView(Lock9View lockView) {
        mLockView = lockView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mLockView) {
            // Clears the drawn gesture so it is not still showing when the page comes back.
            mLockView.clear();
        }
    }

    protected void finish() {
        mActivity.finish();
    }

    /**
     * @param withAnimation closes with the left-to-right transition
     */
    protected void finishScreen(boolean withAnimation) {
        mActivity.finish();
        if (withAnimation) {
            mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    protected void toast(int resId) {
        ToastUtil.showToast(resId);
    }

    /**
     * Shows the same toast as toast(); there is no separate success style.
     */
    protected void toastSuccess(int resId) {
        ToastUtil.showToast(resId);
    }

    /**
     * A page that drops the signed-in user's data it holds (on sign-out or a change of org).
     */
    public interface OnClearDataListener {
        void onClearData();
    }
}
