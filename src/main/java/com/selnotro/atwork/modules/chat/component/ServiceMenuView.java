/*
 * Puts up to three service-menu buttons in a chat input bar, plus a view that switches back to
 * keyboard input through InputModelListener. setMenus binds the menu list to the buttons. A tap on
 * a button either opens a popup of sub-menus or acts on the menu directly. An action either sends
 * a chat event message built from the session, user and app given to the setters, or opens a web
 * view on the menu's value. The popup's width and horizontal offset are computed from the menu
 * bar's measured width and the longest sub-menu name.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserInfo;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageSource;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatEventMessage;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.permission.ChatPermissionHelper;
import com.selnotro.atwork.modules.chat.session.PendingMessageCache;
import com.selnotro.atwork.utils.MessageSideUtil;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.List;

public class ServiceMenuView extends RelativeLayout {

    /**
     * Clicking this view asks the listener to switch back to keyboard input; it does nothing while
     * no listener is set.
     */
    private View keyboardServiceView;
    private LinearLayout menuLine;
    private TextView menuOne;
    private TextView menuTwo;
    private TextView menuThree;
    private View menuOneLayout;
    private View menuTwoLayout;
    private View menuThreeLayout;
    private View menuOneIcon;
    private View menuTwoIcon;
    private View menuThreeIcon;

    /**
     * Set by setMenus; showPopup indexes into it by button position (0, 1, 2), so a button can
     * only act once setMenus has been called.
     */
    private List<ServiceApp.ServiceMenu> menus;

    /**
     * Replaced by a new popup on every button tap; the previous one is not reused.
     */
    private PopupServiceAppView popupView;
    private InputModelListener inputModelListener;

    /**
     * session, user and app come from their setters and are all read by handleMenuClick when it
     * builds the event message, so they must be set before any Click action runs.
     */
    private ChatSession session;
    private User user;
    private App app;

    public ServiceMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView must run before setClickListeners, because the listeners are attached to views
        // that initView looks up.
        initView();
        afterInflate();
        setClickListeners();
    }

    public ServiceMenuView(Context context) {
        super(context);
        initView();
        afterInflate();
        setClickListeners();
    }

    public void setToInputModelListener(InputModelListener imListener) {
        inputModelListener = imListener;
    }

    /**
     * 当布局文件加载完成后执行
     */
    private void afterInflate() {
    }

    /**
     * 为View绑定监听器
     */
    private void setClickListeners() {
        keyboardServiceView.setOnClickListener(v -> {
            if (inputModelListener != null) {
                inputModelListener.onInputModelClick();
            }
        });

        //绑定 按钮 一、二、三
        menuOne.setOnClickListener(v -> {
            showPopup(0, menuOne);
        });
        menuTwo.setOnClickListener(v -> {
            showPopup(1, menuTwo);
        });
        menuThree.setOnClickListener(v -> {
            showPopup(2, menuThree);
        });
    }

    /**
     * A button with sub-menus opens a popup listing them. A button without sub-menus acts at once
     * by its action type. The width and offset are computed before that check; longestMenuName
     * returns an empty name for a null list, so this is harmless.
     */
    private void showPopup(int menuIndex, View anchorView) {
        ServiceApp.ServiceMenu serviceMenu = this.menus.get(menuIndex);
        //设置弹窗的宽度
        int popWidth = calcPopupWidth(serviceMenu.subMenus);
        //设置弹窗的横坐标偏移量
        int popOffset = calcPopupOffset(popWidth, serviceMenu.subMenus);

        popupView = new PopupServiceAppView(getContext(), popWidth);

        // Popup rows report two kinds of taps: onMenuClick sends an event and onMenuView opens a
        // web page, mirroring the Click and VIEW action types used below.
        if (serviceMenu.subMenus != null && serviceMenu.subMenus.size() > 0) {
            popupView.setPopItem(serviceMenu.subMenus, popOffset);
            popupView.show(anchorView, popWidth);
            popupView.setServiceMenuListener(new PopupServiceAppView.ServiceMenuListener() {
                @Override
                public void onMenuClick(ServiceApp.ServiceMenu subMenu) {
                    handleMenuClick(subMenu);
                }

                @Override
                public void onMenuView(ServiceApp.ServiceMenu subMenu) {
                    openMenuWebView(subMenu);
                }
            });
        } else {
            // A leaf menu whose action type is neither Click nor VIEW does nothing when tapped.
            if (serviceMenu.actionType.equals(ServiceApp.ActionType.Click)) {
                handleMenuClick(serviceMenu);
            }
            if (serviceMenu.actionType.equals(ServiceApp.ActionType.VIEW)) {
                openMenuWebView(serviceMenu);
            }
        }

    }

    private void openMenuWebView(ServiceApp.ServiceMenu serviceMenu) {
        // The menu value is the URL. An empty value shows the invalid-URL toast instead of
        // starting WebViewActivity, and the menu name becomes the page title.
        if (StringUtil.isEmpty(serviceMenu.value)) {
            ToastUtil.showToast(getContext().getResources().getString(R.string.not_valid_url));
        } else {
            WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(serviceMenu.value).setTitle(serviceMenu.name);
            Intent intent = WebViewActivity.getIntent(getContext(), webViewControlAction);
            getContext().startActivity(intent);
        }
    }

    private void handleMenuClick(ServiceApp.ServiceMenu serviceMenu) {
        // The call is dropped when ClickUtils.isFastClick(300) reports a repeated tap, so rapid
        // taps do not send duplicate events.
        if(ClickUtils.isFastClick(300)){
            return;
        }

        UserInfo userInfo = AppSessionManager.getInstance().getLoginUser(getContext());
        // The menu value is the event payload. The message is addressed from the logged-in user
        // and their domain to the session's identifier and domain, and carries the app's org,
        // avatar and name and the user's avatar and display name.
        ChatEventMessage chatEventMessage = ChatEventMessage.newInstance(serviceMenu.value, MessageSource.Event, userInfo.mUserId, session.identifier, MessageType.User, MessageType.App, userInfo.mDomainId, session.domainId, app.mOrgId, user.mAvatar,
                user.getShowName(), app.mAvatar, app.mName);

        // The message is put into the pending cache and has its side marked before it is handed to
        // ChatPermissionHelper for sending.
        PendingMessageCache.getInstance().addPendingMessage(chatEventMessage);

        MessageSideUtil.markMessageSide(getContext(), chatEventMessage, false);

        ChatPermissionHelper.sendMessage(chatEventMessage);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout directly to this view.
        View view = inflater.inflate(R.layout.chat_detail_service_menu, this);

        keyboardServiceView = view.findViewById(R.id.service_detail_input_keyboard_service_view);
        menuLine = (LinearLayout) view.findViewById(R.id.service_menu_line);

        menuOne = (TextView) view.findViewById(R.id.service_menu_one);
        menuTwo = (TextView) view.findViewById(R.id.service_menu_two);
        menuThree = (TextView) view.findViewById(R.id.service_menu_three);
        menuOneLayout = view.findViewById(R.id.service_menu_one_layout);
        menuTwoLayout = view.findViewById(R.id.service_menu_two_layout);
        menuThreeLayout = view.findViewById(R.id.service_menu_three_layout);
        // All three button layouts start hidden; only setMenus makes them visible.
        menuOneLayout.setVisibility(View.GONE);
        menuTwoLayout.setVisibility(View.GONE);
        menuThreeLayout.setVisibility(View.GONE);
        menuOneIcon = view.findViewById(R.id.service_menu_one_icon);
        menuTwoIcon = view.findViewById(R.id.service_menu_two_icon);
        menuThreeIcon = view.findViewById(R.id.service_menu_three_icon);
    }

    /**
     * Only the first three entries get a button. For example, a five-item list shows three
     * buttons, and items 3 and 4 are stored but cannot be tapped.
     */
    public void setMenus(List<ServiceApp.ServiceMenu> menus) {
        this.menus = menus;
        if (menus.size() > 0) {
            bindMenuOne(menus.get(0));
        }
        if (menus.size() > 1) {
            bindMenuTwo(menus.get(1));
        }
        if (menus.size() > 2) {
            bindMenuThree(menus.get(2));
        }
    }

    private void bindMenuOne(ServiceApp.ServiceMenu menuOne) {
        menuOneLayout.setVisibility(VISIBLE);
        this.menuOne.setText(menuOne.name);
        // The icon next to the label (menuOneIcon) is hidden for a leaf menu, so it appears only
        // on buttons that open a popup.
        if (menuOne.subMenus == null || menuOne.subMenus.size() == 0) {
            menuOneIcon.setVisibility(GONE);
        }
    }

    private void bindMenuTwo(ServiceApp.ServiceMenu menuTwo) {
        menuTwoLayout.setVisibility(VISIBLE);
        this.menuTwo.setText(menuTwo.name);
        if (menuTwo.subMenus == null || menuTwo.subMenus.size() == 0) {
            menuTwoIcon.setVisibility(GONE);
        }
    }

    private void bindMenuThree(ServiceApp.ServiceMenu menuThree) {
        menuThreeLayout.setVisibility(VISIBLE);
        this.menuThree.setText(menuThree.name);
        if (menuThree.subMenus == null || menuThree.subMenus.size() == 0) {
            menuThreeIcon.setVisibility(GONE);
        }
    }

    /**
     * 计算PopWindow的宽度
     */
    private int calcPopupWidth(List<ServiceApp.ServiceMenu> subMenus) {
        // The base width is one third of the menu bar's measured width, so this assumes the bar
        // has been laid out. Names longer than two characters widen it by 1.3 with a floor of
        // eight 16sp characters plus 20 px. For example, a 1080 px bar gives 360. With a longest
        // name of 4 characters it becomes 468, and if sp2px returns 48 the floor is 404, so 468 is
        // kept.
        int width = menuLine.getMeasuredWidth() / 3;

        if (2 < longestMenuName(subMenus).length()) {
            int minWidth = DensityUtils.sp2px(getContext(), 16f) * 8 + 20;
            width = (int) (width * 1.3);
            if (width < minWidth) {
                width = minWidth;
            }
        }

        return width;
    }

    /**
     * 计算二级菜单名称最长的名称
     */
    private String longestMenuName(List<ServiceApp.ServiceMenu> subMenus) {
        // Returns the first name of greatest length. An empty string is returned for a null list,
        // which keeps the length checks in the two calc methods at zero.
        String maxName = "";
        if(subMenus == null){
            return maxName;
        }
        for(ServiceApp.ServiceMenu serviceMenu: subMenus){
            if(maxName.length() < serviceMenu.name.length()){
                maxName = serviceMenu.name;
            }
        }
        return maxName;
    }

    /**
     * 计算PopWindow横坐标的偏移量
     */
    private int calcPopupOffset(int popWidth, List<ServiceApp.ServiceMenu> subMenus) {
        // The list item layout is inflated only to borrow its TextView's paint, so the measured
        // text width matches the font used by the popup rows.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_text_item, null);
        TextView textView = (TextView) view.findViewById(R.id.list_view_item_text);

        String maxName = longestMenuName(subMenus);
        // Names of six characters or fewer return -1; longer names return the horizontal gap that
        // centres the text. For example, popWidth 468 and text bounds 300 px wide give (468 - 300)
        // / 2 = 84.
        if(6 < maxName.length()) {
            Rect bounds = new Rect();
            TextPaint paint = textView.getPaint();
            paint.getTextBounds(maxName, 0, maxName.length(), bounds);
            int textWidth = bounds.width();
            int padding = (popWidth - textWidth) / 2;
            return padding;
        }
        return -1;
    }

    public void setSession(ChatSession session) {
        this.session = session;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setApp(App app) {
        this.app = app;
    }

    /**
     * Lets the host switch the input area back to keyboard mode when keyboardServiceView is
     * clicked.
     */
    public interface InputModelListener {
        void onInputModelClick();
    }

}
