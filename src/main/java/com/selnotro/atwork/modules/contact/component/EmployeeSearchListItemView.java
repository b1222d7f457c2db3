/*
 * Renders one employee in search results. The avatar and name always show. The first position's
 * job title and org name show only when AppState enables positions in search and the employee has
 * at least one position. setData stores the employee and keyword, then calls refresh, which binds
 * the views. Inside the position branch, refresh also colors the first keyword match in the name,
 * job and org lines.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.modules.contact.util.ContactItemBinder;
import com.selnotro.atwork.utils.ViewUtils;

public class EmployeeSearchListItemView extends RelativeLayout {

    private View rootView;
    private ImageView avatarView;
    private TextView mTitleView;
    private TextView infoView;
    private ImageView selectIcon;
    private Employee employee;
    private boolean selectedMode = false;
    private TextView jobView;
    private String searchKeyword;

    public EmployeeSearchListItemView(Context context) {
        super(context);
        initView();
        ViewUtils.applyItemBackground(rootView);

    }

    public EmployeeSearchListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        ViewUtils.applyItemBackground(rootView);

    }

    public void setSelectedMode(boolean selectedMode) {
        this.selectedMode = selectedMode;
    }

    /**
     * Inflates the shared contact row layout and hides the selection icon; refresh controls the
     * job and info lines.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_contact_list_item, this);
        rootView = view.findViewById(R.id.rl_root);
        avatarView = (ImageView) view.findViewById(R.id.contact_list_item_avatar);
        mTitleView = (TextView) view.findViewById(R.id.contact_list_item_title);
        infoView = (TextView) view.findViewById(R.id.contact_list_item_info);
        selectIcon = (ImageView) view.findViewById(R.id.chat_list_select);
        jobView = (TextView) view.findViewById(R.id.contact_list_item_job);
        selectIcon.setVisibility(GONE);
    }





    public void refresh() {
        ContactItemBinder.bindAvatarAndName(avatarView, mTitleView, employee, false, true);

        // Both conditions must hold: the app-wide setting, and a non-empty positions list.
        // Otherwise both extra lines are hidden.
        if (AppState.instance.isShowPositionInSearch() && !CollectionUtil.isEmpty(employee.positions)) {
            Position position = employee.positions.get(0);
            String jobTitle = position.jobTitle;
            String orgName = position.orgName;

            // With more than one position, the many_job_title string is appended to the first
            // title. For example, two positions whose first is "Engineer" show "Engineer" followed
            // by that suffix.
            if(1 < employee.positions.size()){
                jobTitle = jobTitle + getContext().getString(R.string.many_job_title);
            }
            jobView.setText(jobTitle);
            infoView.setText(orgName);

            // Highlighting runs after setText so the spans cover the fresh text. It happens only
            // in this branch, so the name is not highlighted when positions are hidden.
            highlightKeyword(mTitleView);
            highlightKeyword(jobView);
            highlightKeyword(infoView);

            jobView.setVisibility(VISIBLE);
            infoView.setVisibility(VISIBLE);
        } else {
            jobView.setVisibility(GONE);
            infoView.setVisibility(GONE);
        }
    }

    /**
     * Colors only the first case-sensitive match from indexOf, across the keyword's length, and
     * leaves empty or non-matching text unchanged.
     */
    private void highlightKeyword(TextView view) {
        int highlightColor = getContext().getResources().getColor(R.color.common_message_num_bg);

        String text = view.getText().toString();
        if (StringUtil.isEmpty(text)) {
            return;
        }

        int start = text.indexOf(searchKeyword);
        if (start != -1) {
            int end = start + searchKeyword.length();
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spannableString);
        }
    }


    public void setData(Employee employee, String keyword) {
        this.employee = employee;
        this.searchKeyword = keyword;
        refresh();
    }
}
