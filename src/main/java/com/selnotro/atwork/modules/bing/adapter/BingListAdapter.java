/*
 * A quick adapter over a list of bings. The context is kept only to format delivery times, and the
 * whole list can be swapped at once.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.component.recyclerview.BaseViewHolder;
import com.selnotro.atwork.infrastructure.newmessage.ReadState;
import com.selnotro.atwork.infrastructure.utils.TimeUtils;
import com.selnotro.atwork.modules.bing.model.BingInfo;

import java.util.List;

/**
 * Bings as rows: the text, when it came, and a mark while the user has not confirmed it.
 */
public class BingListAdapter extends BaseQuickAdapter<BingInfo, BaseViewHolder> {

    private final Context mContext;

    public BingListAdapter(Context context, List<BingInfo> bings) {
        super(R.layout.item_bing_list, bings);
        mContext = context;
    }

    public void setBingList(List<BingInfo> bings) {
        // This replaces only the data reference and asks for no redraw, so the caller has to
        // notify the adapter afterwards.
        mData = bings;
    }

    @Override
    protected void convert(BaseViewHolder helper, BingInfo item) {
        ((TextView) helper.itemView.findViewById(R.id.tv_bing_content)).setText(item.mContent);
        ((TextView) helper.itemView.findViewById(R.id.tv_bing_time)).setText(TimeUtils.getTimeString(item.deliveryTime, TimeUtils.getDateTimeFormat(mContext)));
        // Any state other than Unread hides the mark with GONE, so the row leaves no space for it.
        helper.itemView.findViewById(R.id.v_bing_unread).setVisibility(ReadState.Unread == item.mReadState ? View.VISIBLE : View.GONE);
    }
}
