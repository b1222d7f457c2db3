/*
 * Renders one row of a search result list for three kinds of items: a SearchBingItem hit, a
 * BingWithContactSearch contact with a count of matches, or any other ShowListItem shown by avatar
 * and title alone. setData stores the item and keyword, then calls refresh. refresh picks a branch
 * by the item's runtime type and fills the avatar, title and info line. It then colors the first
 * occurrence of the keyword in the title. The item and keyword are shared state read by refresh
 * and highlightKeyword, so both must be set through setData before refresh runs.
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

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.request.MessageBuilder;
import com.selnotro.atwork.infrastructure.manager.AccountManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.infrastructure.utils.TimeUtils;
import com.selnotro.atwork.modules.bing.util.BingMessageConverter;
import com.selnotro.atwork.utils.AvatarHelper;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.MessageSender;
import com.selnotro.atwork.utils.ViewUtils;

public class BingSearchListItemView extends RelativeLayout {

    private View rootView;
    private ImageView avatarView;
    private TextView mTitleView;
    private TextView infoView;
    private ImageView selectIcon;
    private ShowListItem item;
    private String searchKeyword;

    public BingSearchListItemView(Context context) {
        super(context);
        initView();
        ViewUtils.applyItemBackground(rootView);
    }

    public BingSearchListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        ViewUtils.applyItemBackground(rootView);
    }

    /**
     * Inflates the shared contact row layout into this view and caches its children. The job line
     * and the selection icon are hidden for good, because no branch of refresh uses them.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_contact_list_item, this);
        rootView = view.findViewById(R.id.rl_root);
        avatarView = (ImageView) view.findViewById(R.id.contact_list_item_avatar);
        mTitleView = (TextView) view.findViewById(R.id.contact_list_item_title);
        infoView = (TextView) view.findViewById(R.id.contact_list_item_info);
        selectIcon = (ImageView) view.findViewById(R.id.chat_list_select);
        view.findViewById(R.id.contact_list_item_job).setVisibility(GONE);
        selectIcon.setVisibility(GONE);
    }

    /**
     * Each branch first clears the avatar color filter when the account disables it. The last
     * branch treats the item as a plain ShowListItem and reads its avatar URL and title directly.
     */
    public void refresh() {
        if (item instanceof SearchBingItem) {
            clearAvatarColorFilter();
            SearchBingItem bingItem = (SearchBingItem) item;
            mTitleView.setText(BingMessageConverter.getSearchTitle(bingItem));
            // the sender's name is filled into the leading "%s"
            String time = "%s " + TimeUtils.getTimeString(bingItem.getTime(), TimeUtils.getShortDateTimeFormat(AtworkApplication.appContext));
            String description = bingItem.getSummary();

            // The final text of infoView is left to MessageSender, which gets the summary as
            // default text, the sender's user and domain ids, and the time format string.
            MessageSender.display(MessageBuilder.newRequest().
                    setTextView(infoView).
                    setDefaultText(description).setUserId(bingItem.getId()).
                    setDomainId(bingItem.getDomainId()).setFormat(time));

            // The avatar is looked up by the sender's user id and domain id, not by an image URL.
            AvatarHelper.setUserAvatarById(avatarView, bingItem.getId(), bingItem.getDomainId(), true, true);

            infoView.setVisibility(VISIBLE);
        } else if (item instanceof BingWithContactSearch) {
            clearAvatarColorFilter();
            infoView.setVisibility(VISIBLE);
            BingWithContactSearch bingWithContactSearch = (BingWithContactSearch) item;

            AvatarHelper.setUserAvatarById(avatarView, bingWithContactSearch.getId(), bingWithContactSearch.getDomainId(), true, true);
            // The title gets no default text; MessageSender fills it from the contact's user id
            // and domain id.
            MessageSender.display(MessageBuilder.newRequest().setTextView(mTitleView).setUserId(bingWithContactSearch.getId()).setDomainId(bingWithContactSearch.getDomainId()));
            // mCount is formatted into the tip string, so the info line shows how many matches
            // this contact has.
            infoView.setText(getContext().getString(R.string.search_bing_with_contact_tip, bingWithContactSearch.mCount));
        } else {
            clearAvatarColorFilter();
            // Plain items load their avatar from the URL the item gives, and they hide the info
            // line.
            ImageLoader.displayImage(item.getAvatar(), avatarView, ImageLoader.getOptions(-1));
            mTitleView.setText(item.getTitle());
            infoView.setVisibility(GONE);
        }

        // Runs after every branch, on the title only, using whatever text the title holds at this
        // point.
        highlightKeyword(mTitleView);
    }

    /**
     * Clears the filter only when the account setting disables avatar filters; otherwise any
     * filter already on the view stays.
     */
    private void clearAvatarColorFilter() {
        if(AccountManager.getInstance().isAvatarFilterDisabled()){
            avatarView.clearColorFilter();
        }
    }

    /**
     * Colors only the first case-sensitive match from indexOf. For example, with text "Alice Wong"
     * and keyword "Wong", start is 6 and end is 10, so only "Wong" is colored. Empty text returns
     * early, and text with no match is left unchanged. EXCLUSIVE_EXCLUSIVE keeps the span from
     * growing if text is later inserted at its edges.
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


    public void setData(ShowListItem item, String keyword) {
        this.item = item;
        this.searchKeyword = keyword;
        refresh();
    }
}
