package com.selnotro.atwork.component.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of a {@link BaseQuickAdapter}.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The row's index in the data; the adapter has no header rows.
     */
    public int getRealPosition() {
        // May differ from the adapter position while an update is not yet laid out.
        return getLayoutPosition();
    }
}
