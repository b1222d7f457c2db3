package com.selnotro.atwork.modules.bing.model;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.newmessage.ReadState;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A bing (an urgent message) and whether the user has read it.
 */
public class BingInfo {

    public String mBingId;

    /**
     * toBingInfo never sets this, so parsed bings stay Unread here; the stored state is decided in
     * BingService.save.
     */
    public ReadState mReadState = ReadState.Unread;

    public String mFrom;

    public String mFromDomain;

    public String mOrgCode;

    public String mContent;

    public long deliveryTime;

    /**
     * Whether the user starred it.
     */
    public boolean mStar;

    /**
     * Members hold only an id and the sender's domain, as toBingInfo fills them.
     */
    public List<Employee> mMemberList = new ArrayList<>();

    /**
     * The members who have not confirmed it yet.
     */
    public List<String> unconfirmedIds = new ArrayList<>();

    /**
     * Its links and files.
     */
    public List<BingItem> mMediaItems = new ArrayList<>();

    /**
     * Its reply thread, oldest first.
     */
    public List<ChatPostMessage> mReplies = new ArrayList<>();
}
