/*
 * Builds the header row of a contact list section, created only through three static factories.
 * One factory takes an image resource and title, one takes an organization, and one takes an
 * organization the user has applied to join. Each factory calls the private constructor, which
 * inflates the layout and applies the current skin, and then binds data. setTitle always hides the
 * status label first. The applying factory then shows the label with a gray background, and the
 * organization factory shows a manager label that opens the org management page. The applying flag
 * stops updateStatusTint from recoloring that gray background.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.theme.manager.SkinHelper;
import com.selnotro.theme.manager.SkinManager;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrgApplyingCheckResponseJson;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.utils.ImageLoader;

public class ContactHeadView extends RelativeLayout {

    private Context mContext;

    private ImageView avatarView;
    private TextView titleView;
    private ImageView moreView;
    private TextView statusView;

    /**
     * Set only by setApplyingState; while true, updateStatusTint leaves the status background
     * untinted.
     */
    private boolean applying = false;
    private int statusTextRes = -1;
    private Organization org;
    private View topView;
    private View bottomLineView;

    /**
     * Private, so every instance comes from a factory. The context is kept in mContext for
     * launching the management web page later.
     */
    private ContactHeadView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * Passing -1 as imageRes hides the avatar instead of loading an image.
     */
    public static ContactHeadView createWithResource(Context context, int imageRes, String title){
        ContactHeadView contactHeadView = new ContactHeadView(context);
        contactHeadView.bindResource(imageRes, title);
        return contactHeadView;
    }

    /**
     * The organization must be non-null, since its logo and name are read at once. It is stored
     * after binding so getOrg can return it.
     */
    public static ContactHeadView createWithOrg(Context context, UserSelectActivity.SelectMode selectMode, Organization organization){
        ContactHeadView contactHeadView = new ContactHeadView(context);
        contactHeadView.bindOrg(organization.mLogo, organization.mName, selectMode, organization);
        contactHeadView.org = organization;
        return contactHeadView;
    }

    public static ContactHeadView createForApplying(Context context, OrgApplyingCheckResponseJson.OrgApplyingItem item){
        ContactHeadView headView = new ContactHeadView(context);
        headView.setApplyingState(item.orgLogo, item.orgName);
        return headView;
    }


    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_contact_item_head, this);
        avatarView = (ImageView) view.findViewById(R.id.contact_list_head_avatar);
        titleView = (TextView) view.findViewById(R.id.contact_list_head_title);
        moreView = (ImageView) view.findViewById(R.id.contact_list_head_more);
        statusView = (TextView) view.findViewById(R.id.btn_status);
        topView = view.findViewById(R.id.item_topview);
        bottomLineView = view.findViewById(R.id.iv_line_chat_contact);
        // Applies the skin to the whole inflated tree so colors follow the current theme.
        SkinManager.getInstance().applySkin((ViewGroup) view);

    }

    /**
     * applying is set before setTitle, so the tint call inside setTitle skips this view. The label
     * is shown after setTitle because setTitle hides it.
     */
    private void setApplyingState(String avatar, String title){
        applying = true;
        ImageLoader.displayImage(avatar, avatarView, ImageLoader.getDefaultOptions());
        setTitle(title);

        statusTextRes = R.string.applying;
        statusView.setText(R.string.applying);
        statusView.setBackgroundResource(R.drawable.shape_common_gray);
        statusView.setVisibility(VISIBLE);
    }

    private void bindOrg(String avatarShown, String title, UserSelectActivity.SelectMode mode, Organization organization) {
        ImageLoader.displayImage(avatarShown, avatarView, ImageLoader.getDefaultOptions());
        setTitle(title);
        // Must follow setTitle, because setTitle hides the status label that this call may show.
        setupManagerAction(mode, organization);
    }

    private void bindResource(int imageRes, String title) {
        if (-1 == imageRes) {
            avatarView.setVisibility(GONE);
        } else {
            avatarView.setImageResource(imageRes);
        }
        setTitle(title);
    }

    /**
     * Each call hides the status label and retints it, so callers that want the label visible show
     * it afterwards.
     */
    private void setTitle(String title) {
        statusView.setVisibility(GONE);

        titleView.setText(title);


        updateStatusTint();

    }

    public Organization getOrg() {
        return org;
    }

    /**
     * Tints the status background with the skin color under key "c13", except in the applying
     * state.
     */
    public void updateStatusTint() {
        if(!applying){
            SkinManager.getInstance().tintDrawable(statusView.getBackground(), SkinHelper.getColorByKey("c13"));
        }
    }

    private void setupManagerAction(UserSelectActivity.SelectMode mode, final Organization organization) {
        // Shown only for a non-null organization the user manages, and only in NO_SELECT mode.
        // mode must be non-null, since equals is called on it.
        if (null != organization && mode.equals(UserSelectActivity.SelectMode.NO_SELECT) && organization.isManager(getContext())) {
            statusTextRes = R.string.manager;
            statusView.setVisibility(VISIBLE);
            statusView.setOnClickListener(v -> {
                // The org code is formatted into the management URL template and opened in
                // WebViewActivity with sharing turned off.
                String url = String.format(UrlConstantManager.getInstance().getOrgManagementUrl(), organization.mOrgCode);
                WebViewControlAction action = WebViewControlAction.newAction().setUrl(url).setNeedShare(false);

                Intent request = WebViewActivity.getIntent(mContext, action);
                mContext.startActivity(request);
            });
        }
    }

    private void setColor(int color) {
        setBackgroundColor(color);
    }

    public void setBottomDividerVisible(boolean visible){
        ScreenUtils.setVisible(bottomLineView, visible);
    }

    public void setTopBlankViewVisible(boolean visible){
        ScreenUtils.setVisible(topView, visible);
    }
}
