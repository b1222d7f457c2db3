package com.selnotro.atwork.modules.contact.tree;

import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtil;

/**
 * A contacts page: it can tell the user things.
 */
public class ContactTreeFragment extends BaseFragment {

    /**
     * Shows the text through ToastUtil, so no view of this page is needed.
     */
    public void toast(String text) {
        ToastUtil.showToast(text);
    }
}
