/*
 * Shows one chat member in the chat info member list, with avatar, name and an optional remove
 * button. setData binds the item and shows or hides the button. A tap on the button hands the
 * bound item to the listener given by setAddOrRemoveListener, so that listener has to be set
 * before the row can be tapped.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.modules.chat.detail.ChatInfoFragment;
import com.selnotro.atwork.modules.contact.util.ContactItemBinder;

public class ChatInfoContactItemView extends RelativeLayout {

    private ChatInfoFragment.ChatInfoActionListener addOrRemoveListener;

    private TextView nameView;
    private ImageView avatarView;
    private View removeView;
    private LoadingDialog progressDialogHelper;

    private ShowListItem item;

    public ChatInfoContactItemView(Context context) {
        super(context);
        initView();
        setListeners();
    }


    /**
     * Taps that ClickUtils.isFastClick(3000) flags as too quick are dropped, so repeated taps do
     * not ask to remove the same member again.
     */
    private void setListeners() {
        removeView.setOnClickListener(v -> {
            if(ClickUtils.isFastClick(3000)){
                return;
            }

            // Reports the item held at tap time, which is whatever the latest setData call bound.
            addOrRemoveListener.removeMember(item);
        });
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_info_user_list, this);
        avatarView = (ImageView) view.findViewById(R.id.user_list_avatar);
        nameView = (TextView) view.findViewById(R.id.user_list_name);
        removeView = view.findViewById(R.id.user_remove);
    }

    /**
     * Passing true for removing shows the remove button, and false hides it. Avatar and name
     * binding is delegated to ContactItemBinder.
     */
    public void setData(ShowListItem item, boolean removing) {
        this.item = item;

        if (removing) {
            removeView.setVisibility(VISIBLE);
        } else {
            removeView.setVisibility(GONE);
        }

        ContactItemBinder.bindAvatarAndName(avatarView, nameView, this.item, false, true);

    }

    public ChatInfoFragment.ChatInfoActionListener getAddOrRemoveListener() {
        return addOrRemoveListener;
    }

    public void setAddOrRemoveListener(ChatInfoFragment.ChatInfoActionListener addOrRemoveListener) {
        this.addOrRemoveListener = addOrRemoveListener;
    }

    public void setProgressDialogHelper(LoadingDialog progressDialogHelper) {
        this.progressDialogHelper = progressDialogHelper;
    }

}
