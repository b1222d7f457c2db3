/*
 * Displays one contact row for a ShowListItem: avatar, name, a secondary info line and an optional
 * selection icon. setData stores the item and refresh draws it. refresh reads selectedMode, so
 * setSelectedMode must be called before setData for the icon to appear. After refresh, callers can
 * switch the secondary line to a read time with showReadTime, or to the job line with
 * showJobTitle.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.infrastructure.utils.TimeUtils;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;
import com.selnotro.atwork.modules.contact.util.ContactItemBinder;
import com.selnotro.atwork.utils.TextViewUtils;

public class ContactListItemView extends RelativeLayout {

    private ImageView avatarView;
    private TextView mTitleView;
    private TextView infoView;
    private ImageView selectIcon;
    private TextView jobView;
    private ShowListItem item;
    private boolean selectedMode = false;
    private View lineView;


    public ContactListItemView(Context context) {
        super(context);
        initView();
        setListeners();
    }

    public ContactListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setListeners();
    }

    public void setSelectedMode(boolean selectedMode) {
        this.selectedMode = selectedMode;
    }

    /**
     * The selection icon and the job line start hidden; updateSelectIcon and showJobTitle are the
     * only places that show them.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_contact_list_item, this);
        avatarView = (ImageView) view.findViewById(R.id.contact_list_item_avatar);
        mTitleView = (TextView) view.findViewById(R.id.contact_list_item_title);
        infoView = (TextView) view.findViewById(R.id.contact_list_item_info);
        selectIcon = (ImageView) view.findViewById(R.id.chat_list_select);
        jobView = (TextView) view.findViewById(R.id.contact_list_item_job);
        lineView = view.findViewById(R.id.iv_line_chat_search);

        selectIcon.setVisibility(GONE);
        jobView.setVisibility(GONE);
    }

    private void setListeners() {
    }

    /**
     * The read time comes from an Employee or a User. Any other item type keeps -1, which is still
     * passed to the formatter and shown inside the contact_read_info text.
     */
    public void showReadTime(){
        jobView.setVisibility(GONE);
        infoView.setVisibility(VISIBLE);
        long readTime = -1;
        if(item instanceof Employee) {
            readTime = ((Employee) item).readTime;
        } else if(item instanceof User) {
            readTime = ((User) item).readTime;
        }

        infoView.setText(getResources().getString(R.string.contact_read_info, TimeUtils.getTimeString(readTime, TimeUtils.getDateTimeFormat(AtworkApplication.appContext))));
    }

    /**
     * Only switches visibility; this class never sets jobView's text.
     */
    public void showJobTitle(){
        jobView.setVisibility(VISIBLE);
        infoView.setVisibility(GONE);
    }

    /**
     * Does nothing outside selected mode, leaving the icon as it was. Inside it, the icon reflects
     * item.isSelect().
     */
    private void updateSelectIcon() {
        if (selectedMode) {
            selectIcon.setVisibility(VISIBLE);
            if (item.isSelect()) {
                selectIcon.setImageResource(R.mipmap.icon_selected);
            } else {
                selectIcon.setImageResource(R.mipmap.icon_seclect_no_circular);
            }
        }
    }

    public void refresh() {
        updateSelectIcon();
        // Avatar and name binding is delegated to ContactItemBinder.
        ContactItemBinder.bindAvatarAndName(avatarView, mTitleView, item, false, true);

        //搜索item都显示工作信息
        String jobTitle = "";
        // Only Employee items supply a job title. For all other types jobTitle stays empty, so the
        // info line is hidden below.
        if(item instanceof Employee) {
            Employee employee = (Employee) item;
            jobTitle = employee.getSearchShowJobTitle();
        }

        if(StringUtil.isEmpty(jobTitle)) {
            infoView.setVisibility(GONE);
        }else {
            infoView.setText(jobTitle);
            infoView.setVisibility(VISIBLE);
        }
    }

    public void setData(ShowListItem item) {
        this.item = item;
        refresh();
    }

    /**
     * Resets the title's text style through TextViewUtils.resetStyle.
     */
    public void resetTitleStyle() {
        TextViewUtils.resetStyle(mTitleView);
    }

    public void setLineVisible(boolean visible){
        ScreenUtils.setVisible(lineView, visible);
    }
}
