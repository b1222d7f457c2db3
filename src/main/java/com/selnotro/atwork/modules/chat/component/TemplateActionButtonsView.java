/*
 * Shows up to three buttons for a template message's actions, using three action slots inflated
 * from one layout. setButtons walks the action list and hands each of the first three actions,
 * with the template data and session, to setAction for its slot's text view.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.template.TemplateAction;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.template.TemplateData;

import java.util.List;

public class TemplateActionButtonsView extends BaseTemplateActionView {

    private Context mContext;

    private View actionOneView;
    private TextView actionOneText;
    private View actionTwoView;
    private TextView actionTwoText;
    private View actionThreeView;
    private TextView actionThreeText;

    public TemplateActionButtonsView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * This reads mContext, which the constructor sets before calling it.
     */
    @Override
    public void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.template_action_buttons_view, this);

        actionOneView = view.findViewById(R.id.action1);
        actionOneText = (TextView) actionOneView.findViewById(R.id.action1_text);
        actionTwoView = view.findViewById(R.id.action2);
        actionTwoText = (TextView)actionTwoView.findViewById(R.id.action2_text);
        actionThreeView = view.findViewById(R.id.action3);
        actionThreeText = (TextView)actionThreeView.findViewById(R.id.action3_text);
    }

    public void setButtons(List<TemplateAction> list, final List<TemplateData> templateDataList, ChatSession session) {
        // Slot one is bound without changing its visibility, while slots two and three are made
        // visible only when the list reaches them. Actions beyond the third are ignored, and an
        // empty list binds nothing.
        for (int i = 0; i < list.size(); i ++) {
            if (i == 0) {
                setAction(actionOneText, list.get(i), templateDataList, session);
            }

            if (i == 1) {
                actionTwoView.setVisibility(VISIBLE);
                setAction(actionTwoText, list.get(i), templateDataList, session);
            }

            if (i == 2) {
                actionThreeView.setVisibility(VISIBLE);
                setAction(actionThreeText, list.get(i), templateDataList, session);
            }
        }
    }
}
