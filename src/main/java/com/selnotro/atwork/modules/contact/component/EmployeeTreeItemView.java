/*
 * A tree-list row for one employee node. The constructor inflates item_organization_child into
 * this layout, finds the child views, attaches the call, SMS and email click handlers, and applies
 * the item background. bind casts the node to an employee and stores it for those handlers. It
 * then sets the selection icon, avatar, name and (when the app state allows) the mobile number,
 * indents the level view by tree depth, and hides the contact button group. The handlers read the
 * stored employee only when tapped, so bind must run before any button is pressed.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.component.dialog.ConfirmDialog;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.model.BaseTreeNode;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.modules.contact.util.ContactItemBinder;
import com.selnotro.atwork.utils.IntentUtils;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.ViewUtils;

public class EmployeeTreeItemView extends RelativeLayout implements TreeItem {

    private View rootView;
    private ImageView avatarImage;

    /**
     * Static, so one value is shared by every instance; 0 means not yet computed, and the first
     * getSelectedModeWidth call fills it from 10dp.
     */
    private static int selectedModeWidth;

    private TextView nameText;
    private TextView mobileText;
    private TextView levelText;
    private ImageView callButton;
    private ImageView smsButton;
    private ImageView emailButton;
    private ViewGroup contactGroup;
    /**
     * Whether the contact button group is shown; collapseContacts resets it to false.
     */
    private boolean expanded = false;
    private EmployeesTreeResponseJson.Employee employee;
    private ImageView selectImage;
    private boolean selectMode = false;
    private BaseTreeNode itemData;
    private Context mContext;

    public EmployeeTreeItemView(Context context) {
        super(context);
        initViews();
        initListeners();
        // Assigned after initListeners, which is fine because the click lambdas read mContext at
        // tap time, not when they are registered.
        mContext = context;
        ViewUtils.applyItemBackground(rootView);
    }

    private void initListeners() {
        callButton.setOnClickListener(view -> {
            // An empty mobile shows a toast instead; otherwise the call only starts after the user
            // confirms a dialog whose text contains the number.
            if (StringUtil.isEmpty(employee.mobile)) {
                ToastUtil.showToast(getResources().getString(R.string.personal_info_no_mobile));
            } else {
                new ConfirmDialog(getContext(), ConfirmDialog.DialogStyle.SIMPLE)
                        .setContent(getResources().getString(R.string.call_phone, employee.mobile))
                        .setConfirmListener(confirmDialog -> IntentUtils.callPhone(mContext, employee.mobile))
                        .show();
            }
        });

        smsButton.setOnClickListener(view -> {
            if (StringUtil.isEmpty(employee.mobile)) {
                ToastUtil.showToast(getResources().getString(R.string.personal_info_no_mobile));
            } else {
                // SMS goes straight to IntentUtils without a confirm dialog, unlike the call
                // button.
                IntentUtils.sendSms(mContext, employee.mobile);
            }
        });
        emailButton.setOnClickListener(view -> {
            if (StringUtil.isEmpty(employee.email)) {
                ToastUtil.showToast(getResources().getString(R.string.personal_info_no_email));
            } else {
                IntentUtils.sendEmail(mContext, employee.email);
            }
        });
    }

    public void collapseContacts() {
        contactGroup.setVisibility(GONE);
        expanded = false;
    }

    private void initViews() {
        // Inflating with this as root adds the layout's views as children of this RelativeLayout,
        // so the findViewById calls below search this view's own subtree.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_organization_child, this);

        rootView = view.findViewById(R.id.rl_root);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        mobileText = (TextView) view.findViewById(R.id.tv_mobile);
        levelText = (TextView) view.findViewById(R.id.employee_level);

        contactGroup = (ViewGroup) view.findViewById(R.id.employee_contact_group);
        // Contact buttons start hidden; bind also hides them again on every rebind.
        contactGroup.setVisibility(GONE);

        avatarImage = (ImageView) view.findViewById(R.id.iv_avatar);
        callButton = (ImageView) view.findViewById(R.id.make_call);
        smsButton = (ImageView) view.findViewById(R.id.make_sms);
        emailButton = (ImageView) view.findViewById(R.id.make_email);
        selectImage = (ImageView) view.findViewById(R.id.org_contact_select);
        // Hidden until updateSelectState runs in select mode.
        selectImage.setVisibility(GONE);
    }

    private void updateSelectState() {
        if (selectMode) {
            selectImage.setVisibility(VISIBLE);
            // Reads itemData, so bind must assign itemData before calling this; selected picks the
            // filled icon, otherwise the empty circle.
            if (itemData.selected) {
                selectImage.setImageResource(R.mipmap.icon_selected);
            } else {
                selectImage.setImageResource(R.mipmap.icon_seclect_no_circular);
            }

        } else {
            selectImage.setVisibility(GONE);
        }
    }

    @Override
    public void bind(BaseTreeNode itemData, boolean checkState) {
        // Assumes the node is an employee; any other BaseTreeNode subtype throws
        // ClassCastException here.
        employee = (EmployeesTreeResponseJson.Employee) itemData;
        this.selectMode = checkState;
        this.itemData = itemData;
        // Runs after selectMode and itemData are assigned, since it reads both.
        updateSelectState();
        loadAvatarAndName(employee);

        if (AppState.instance.isMobileVisible()) {
            mobileText.setText(employee.getMobileDisplay());
            mobileText.setVisibility(VISIBLE);
        } else {
            mobileText.setVisibility(GONE);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Left margin in pixels is level × density × 3; for example level 2 with density 3 gives
        // an 18 px indent.
        params.setMargins(itemData.level * DensityUtils.density * 3, 0, 0, 0);
        levelText.setLayoutParams(params);

        // Collapsing on every bind keeps a reused row from showing the previous employee's
        // expanded buttons.
        collapseContacts();
    }

    private void loadAvatarAndName(EmployeesTreeResponseJson.Employee employee) {
        ContactItemBinder.bindAvatarAndName(avatarImage, nameText, employee.toEmployee(), false, true);
    }

    public int getSelectedModeWidth() {
        if (selectedModeWidth == 0) {
            // 10dp is converted to pixels once, with this view's context, and then reused by all
            // rows.
            selectedModeWidth = DensityUtils.dip2px(getContext(), 10f);
        }
        // Outside select mode the row reserves no extra width.
        return selectMode ? selectedModeWidth : 0;
    }

}
