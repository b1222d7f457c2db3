/*
 * Applies a friend notify message from the server to local sessions, messages and relationships,
 * branching on its operation. An APPLYING request from someone else creates or updates a Notice
 * session keyed by the sender and stores the request in it. APPROVED saves a notification message
 * in the chat with the other party, records the friendship and refreshes that user's profile; when
 * the other party approved, it also marks the message unread and may notify. REMOVED drops the
 * relationship, and any other operation is ignored. A system notification is shown only when both
 * notifyEnable and the account's notify setting are on.
 */
package com.selnotro.atwork.appservice;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.biz.manager.FriendDataManager;
import com.selnotro.atwork.infrastructure.manager.AccountManager;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.Relationship;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.chat.ChatNotificationMessage;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserInfo;
import com.selnotro.atwork.infrastructure.newmessage.ReadState;
import com.selnotro.atwork.infrastructure.newmessage.post.friend.FriendNotifyMessage;
import com.selnotro.atwork.modules.chat.builder.SessionBuilder;
import com.selnotro.atwork.modules.chat.item.ChatListRefresher;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.MessageSideUtil;

/**
 * @description 处理好友请求申请
 */
public class FriendRequestNotifier {

    /**
     *
     * @param friendRequestMsg
     * @param notifyEnable　是否通知
     */
    public static void handleFriendOperation(FriendNotifyMessage friendRequestMsg, boolean notifyEnable) {

        final Context context = AtworkApplication.appContext;

        // The login user must exist here, or reading mUserId fails.
        UserInfo user = AppSessionManager.getInstance().getLoginUser(AtworkApplication.appContext);

        String currentUserId = user.mUserId;

        if (FriendNotifyMessage.Operation.APPLYING.equals(friendRequestMsg.mOperation)) {
            //好友请求, 生成一个session
            if (currentUserId.equals(friendRequestMsg.mAddresser.mUserId)) {
                // The current user's own outgoing request also arrives here and produces no
                // session.
                return;
            }

            SessionBuilder newFriendsSessionBuilder = SessionBuilder.newBuilder()
                    .setType(SessionType.Notice)
                    .setName("\u65b0\u7684\u670b\u53cb")
                    .setIdentifier(friendRequestMsg.from)
                    .setDomainId(friendRequestMsg.mFromDomain);
            // The session is keyed by the message's from field and domain, so repeated requests
            // reuse one notice session.
            ChatSession newFriendsSession = SessionManager.getInstance().createOrUpdateSession(newFriendsSessionBuilder);

            SessionManager.getInstance().addFriendNotice(newFriendsSession, friendRequestMsg);


            if (notifyEnable && AccountManager.getInstance().isNotifyEnabled()) {

                NotifyService.getInstance().notifySession(context, newFriendsSession);
            }

        } else if (FriendNotifyMessage.Operation.APPROVED.equals(friendRequestMsg.mOperation)) {
            //同意好友请求

            String notifyText = null;

            // from, domainId and name describe the other party. Example: if the current user
            // approved A's request, the operator is the current user, so from is A, the addresser.
            String from = currentUserId.equals(friendRequestMsg.mOperator.mUserId) ?
                    friendRequestMsg.mAddresser.mUserId : friendRequestMsg.mOperator.mUserId;
            String domainId = currentUserId.equals(friendRequestMsg.mOperator.mUserId) ?
                    friendRequestMsg.mAddresser.mDomainId : friendRequestMsg.mOperator.mDomainId;
            String name = currentUserId.equals(friendRequestMsg.mOperator.mUserId) ?
                    friendRequestMsg.mAddresser.mName : friendRequestMsg.mOperator.mName;


            //我同意好友请求,生成一条消息
            if (AppSessionManager.getInstance().getLoginUserId(context).equals(friendRequestMsg.mOperator.mUserId)) {
                notifyText = context.getResources().getString(R.string.me_accept_friend_tip_head) + friendRequestMsg.mAddresser.mName + context.getString(R.string.me_accept_friend_tip_tail);
            }
            //对方同意好友请求,生成一条消息
            else {
                notifyText = context.getResources().getString(R.string.other_accept_friend_tip);
            }
            ChatNotificationMessage notificationMessage = com.selnotro.atwork.modules.chat.item.NotifyMessageFactory.createFriendNotifyMessage(notifyText, from, domainId, friendRequestMsg);
            // The message is saved before its side is set and before the session list is
            // refreshed.
            SessionManager.getInstance().saveMessage(notificationMessage, notifyEnable);
            MessageSideUtil.setMessageSide(notificationMessage);
            ChatListRefresher.refreshSessions();

            // The friendship is stored with type 1, the same type REMOVED passes as "1".
            Relationship relationship = new Relationship();
            relationship.mType = 1;
            relationship.mUserId = from;
            FriendDataManager.getInstance().addRelationship(relationship, null);


            //获取最新的用户信息
            UserApiHelper.getInstance().queryUserAsync(context, from, domainId, new UserApi.OnQueryUserListener() {
                @Override
                public void networkFail(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }

                @Override
                public void onSuccess(Object... result) {
                    User newUser = (User) result[0];
                    UserApiHelper.getInstance().updateUser(newUser);

                    UserInfoManager.getInstance().setOnlineStatus(newUser.mUserId, newUser.isOnline());

                }
            });

            // The unread mark and notification are only for approvals made by the other party.
            if (!currentUserId.equals(friendRequestMsg.mOperator.mUserId)) {


                ChatSession newSession = SessionManager.getInstance().getSession(from, notificationMessage);


                // The message adds to the session's unread count unless it is already absolutely
                // read.
                if (!ReadState.AbsolutelyRead.equals(notificationMessage.read)) {
                    newSession.addUnread(notificationMessage.deliveryId);
                }

                if (notifyEnable && AccountManager.getInstance().isNotifyEnabled()) {
                    NotifyService.getInstance().notifyMessage(context, notificationMessage, newSession, false);
                }
            }
        } else if (FriendNotifyMessage.Operation.REMOVED.equals(friendRequestMsg.mOperation)) {
            // Removal uses the addresser's id, with the relationship type passed as the string
            // "1".
            FriendDataManager.getInstance().removeRelationship(friendRequestMsg.mAddresser.mUserId, String.valueOf(1));
        }

    }

}
