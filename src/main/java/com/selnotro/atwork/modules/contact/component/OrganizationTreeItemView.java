/*
 * A tree-list row for an organization or department node. The constructor stores the context and
 * organization, inflates item_organization_group, finds the child views and wires the select icon
 * to pass the current node to deptSelectedListener. bind casts the node to an org node. It then
 * chooses the top or normal layout and arrow icons, shows the selection icon according to select
 * mode and organization type, and sets the name and member count. Finally it indents the row by
 * level. The organization must be set (in the constructor or through setOrganization) before bind,
 * and the listener must be set before the select icon is tapped.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsManager;
import com.selnotro.atwork.infrastructure.model.BaseTreeNode;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.modules.group.listener.EmployeesTreeListener;

public class OrganizationTreeItemView extends RelativeLayout implements TreeItem {

	private TextView orgNameText;
	private TextView orgNumText;
	private ImageView statusImage;
	private TextView levelText;
	/**
	 * Public, so callers outside this class can reach the top image directly.
	 */
	public ImageView topImage;
	private ImageView topMoreImage;
	/**
	 * Static and shared by every instance; 0 means not yet computed, then it holds 15dp in pixels.
	 */
	private static int selectedModeWidth;
	private ImageView selectImage;
	private EmployeesTreeResponseJson.OrgNode orgNode;
	private View rootView;
	private EmployeesTreeListener deptSelectedListener;
	/**
	 * Passed to orgNode.isSelected when choosing the selection icon.
	 */
	private boolean suggestiveHideMe;
	private Organization organization;

	private boolean selectMode = false;
	private Context mContext;

	public OrganizationTreeItemView(Context context, Organization organization) {
		super(context);
		mContext = context;
		this.organization = organization;
		initViews();
		initListeners();
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	private void initListeners() {
		selectImage.setOnClickListener(v -> {
			// Uses whatever node the last bind stored; the listener must have been set through
			// setDeptSelectedListener.
			deptSelectedListener.onOrganizationClick(orgNode);
		});
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_organization_group, this);

		rootView = view.findViewById(R.id.rl_root);
		orgNameText = (TextView) view.findViewById(R.id.org_name);
		orgNumText = (TextView) view.findViewById(R.id.org_num);
		statusImage = (ImageView) view.findViewById(R.id.group_status);

		levelText = (TextView) view.findViewById(R.id.group_level);
		selectImage = (ImageView) view.findViewById(R.id.group_select);

		topImage = (ImageView) view.findViewById(R.id.group_top_image);
		topMoreImage = (ImageView) view.findViewById(R.id.org_top_more);
	}

	private void showTopLayout() {
		// Top layout shows the top image and more arrow and hides the member count and status
		// arrow; showNormalLayout does the reverse.
		topImage.setVisibility(VISIBLE);
		topMoreImage.setVisibility(VISIBLE);
		orgNumText.setVisibility(GONE);
		statusImage.setVisibility(GONE);
	}

	private void showNormalLayout() {
		topImage.setVisibility(GONE);
		topMoreImage.setVisibility(GONE);
		orgNumText.setVisibility(VISIBLE);
		statusImage.setVisibility(VISIBLE);
	}

	private void updateSelectState() {
		// The icon appears only in select mode and only when the organization type for this org
		// code is not 0.
		if (selectMode && OrganizationSettingsManager.getInstance().getOrganizationType(organization.mOrgCode) != 0) {
			selectImage.setVisibility(VISIBLE);
			// The node decides its own selected state from the application context and the
			// suggestiveHideMe flag.
			if (orgNode.isSelected(BaseApplication.appContext, suggestiveHideMe)) {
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
		selectMode = checkState;
		orgNode = (EmployeesTreeResponseJson.OrgNode) itemData;
		// Runs first because showNormalLayout makes orgNumText visible again; the count checks
		// below may then hide it for this node.
		updateTopAndExpandState(itemData);
		updateSelectState();
		orgNameText.setText(itemData.name);

		if (OrganizationSettingsManager.getInstance().isVisibleInList(organization.mOrgCode)) {
			orgNumText.setText(getResources().getString(R.string.person, itemData.num()));
		}

		// The count stays visible only when the node is counting and the organization shows counts
		// in lists; its visibility otherwise comes from the chosen layout.
		if (orgNode.counting && OrganizationSettingsManager.getInstance().isVisibleInList(organization.mOrgCode)){
			orgNumText.setText(getResources().getString(R.string.person, itemData.num()));
		} else {
			orgNumText.setVisibility(GONE);
		}

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Same indent rule as employee rows: level × density × 3 pixels.
		params.setMargins(itemData.level * DensityUtils.density * 3, 0, 0, 0);
		levelText.setLayoutParams(params);
	}

	private void updateTopAndExpandState(BaseTreeNode itemData) {
		// Only a top node at level 0 gets the top layout; a top flag at a deeper level still uses
		// the normal layout.
		if (itemData.top && itemData.level == 0) {
			showTopLayout();
		} else {
			showNormalLayout();
		}
		// Both arrow images are set, so whichever one the current layout shows matches the node's
		// expand state.
		if (!itemData.expand) {
			statusImage.setImageResource(R.mipmap.icon_down_11);
			topMoreImage.setImageResource(R.mipmap.icon_down_11);
		} else {
			statusImage.setImageResource(R.mipmap.icon_down_1);
			topMoreImage.setImageResource(R.mipmap.icon_down_1);
		}
	}

	public int getSelectedModeWidth() {
		if (selectedModeWidth == 0) {
			selectedModeWidth = DensityUtils.dip2px(getContext(), 15f);
		}
		return selectMode ? selectedModeWidth : 0;
	}

	public void setDeptSelectedListener(EmployeesTreeListener deptSelectedListener) {
		this.deptSelectedListener = deptSelectedListener;
	}

	public void setSuggestiveHideMe(boolean suggestiveHideMe) {
		this.suggestiveHideMe = suggestiveHideMe;
	}
}
