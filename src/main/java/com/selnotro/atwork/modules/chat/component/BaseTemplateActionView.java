/*
 * Binds one template action to a TextView and, on click, opens the action's link in the in-app web
 * view. setAction colours and labels the view and installs a click listener. The click calls
 * openAction, which passes the session's org id to VpnManager.checkOrgVpn; the callback given to
 * that call then connects through VpnManager. Only once onVpnReady fires is the action's value run
 * through fillTemplate and replaceDataPlaceholder, and the resulting URL opened with share, title
 * bar and close enabled.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.template.TemplateAction;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.template.TemplateData;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.vpn.manager.VpnCallback;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;

import java.util.List;

public abstract class BaseTemplateActionView extends LinearLayout {
    public Context mContext;

    public BaseTemplateActionView(Context context) {
        super(context);
        mContext = context;
    }

    public void initView() {
    }

    public void setAction(TextView view,TemplateAction templateAction, List<TemplateData> data, ChatSession session){
        int color;
        try {
            // A missing or unparsable colour string makes parseColor throw, and the catch falls
            // back to the light_black resource.
            color = Color.parseColor(templateAction.mColor);
        } catch (Exception e) {
            color = mContext.getResources().getColor(R.color.light_black);
        }
        view.setTextColor(color);
        view.setText(templateAction.mName);
        // The listener captures the same data list and session references, so the URL is built
        // from whatever the list holds at click time, not at bind time.
        view.setOnClickListener(v -> openAction(templateAction,data, session));
    }

    private void openAction(TemplateAction templateAction, List<TemplateData> data, ChatSession session) {
        // The web view is started only inside onVpnReady, so nothing opens until the VPN manager
        // reports the connection ready.
        VpnManager.checkOrgVpn(session.orgId, () -> VpnManager.connect(mContext, session.identifier, new VpnCallback() {
            @Override
            public void onVpnReady() {
                // Placeholders are filled here, after the VPN is ready, rather than when the view
                // is bound.
                String url = fillTemplate(templateAction.mValue, data);
                WebViewControlAction controlAction = WebViewControlAction.newAction()
                        .setUrl(url)
                        .setNeedShare(true)
                        .setNeedTitleBar(true)
                        .setNeedClose(true);

                mContext.startActivity(WebViewActivity.getIntent(mContext, controlAction));
            }
        }));

    }

    private String fillTemplate(String data,List<TemplateData> templateData) {
        // Values with no ".DATA}}" at all, such as a plain URL, are returned as they are without
        // scanning the data list.
        if (!data.contains(".DATA}}")) {
            return data;
        }

        return replaceDataPlaceholder(data, templateData);
    }

    /**
     * Every key found is replaced. For example, "{{a.DATA}}&{{b.DATA}}" with keys a and b yields
     * "1&2" when a's value is "1" and b's "2". The full "{{key.DATA}}" form keeps A.DATA from
     * matching inside A.DATA_DATE.
     */
    public String replaceDataPlaceholder(String content, List<TemplateData> sliceDataList) {
        for (TemplateData templateData : sliceDataList) {
            String key = "{{" + templateData.mKey + ".DATA}}";
            /**
             * 防止填充 DataKey 时,有 A.DATA和 A.DATA_DATE , 导致截取的非意料之中的 A.DATA_DATE
             */
            if (content.contains(key)) {
                content = content.replace(key, templateData.mValue);
            }
        }

        // Placeholders whose key has no entry in the list stay in the text, e.g. "{{c.DATA}}" is
        // left untouched when no entry has key c.
        return content;
    }
}
