/*
 * Maps each chat message to the row that displays it, in two parallel forms: createItemView builds
 * a new Android View for the message, and getItemViewType returns one of the integer codes
 * declared below. Both walk a chain of checks where the first match wins. A message flagged to
 * show as system comes first, then a burn message, then the message type. Most types are split
 * further by the side of the conversation the message sits on, and a few by content: GIF flag,
 * article count, forward mode, meeting activity or bubble style. Side is decided by
 * MessageSideUtil through the two public helpers at the end. When nothing matches, createItemView
 * logs the message and returns null while getItemViewType returns -1.
 */
package com.selnotro.atwork.modules.chat.item;

import android.content.Context;
import android.view.View;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.meeting.ChatMeetingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.AudioMeetingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatLinkMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatVideoMessage;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.chat.component.chat.HistoryDividerView;
import com.selnotro.atwork.modules.chat.component.chat.LeftBingTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftBingVoiceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftBurnChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftBusinessCardShareChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftESpaceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftFileChatDetailView;
import com.selnotro.atwork.modules.chat.component.chat.LeftGifChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftImageChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftLinkShareChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftMeetingNoticeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftMicroVideoChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftMultipartChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftOrgInviteShareChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftRedEnvelopeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftStickerChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftVoiceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.LeftVoipChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.MeetingNoticeItemView;
import com.selnotro.atwork.modules.chat.component.chat.MultiImageArticleItemView;
import com.selnotro.atwork.modules.chat.component.chat.RedEnvelopeNoticeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RedEnvelopeRollbackNoticeView;
import com.selnotro.atwork.modules.chat.component.chat.RightBingTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightBingVoiceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightBurnChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightBusinessCardShareChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightESpaceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightFileChatDetailItem;
import com.selnotro.atwork.modules.chat.component.chat.RightGifChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightImageChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightLinkShareChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightMeetingNoticeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightMicroVideoChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightMultipartChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightOrgInviteShareChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightRedEnvelopeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightStickerChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightVoiceChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightVoipChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.SingleImageArticleItemView;
import com.selnotro.atwork.modules.chat.component.chat.SystemChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.TemplateMessageView;
import com.selnotro.atwork.utils.MessageSideUtil;

/**
 * Holds no instance state; every member is static, so callers use the class directly and share the
 * code fields below.
 */
public class ChatItemViewFactory {

    /**
     * View-type codes returned by getItemViewType. SYSTEM is 10 and the others take every
     * remaining value from 0 to 44, so each code is distinct. Left codes go with messages
     * MessageSideUtil places on the left, right codes with those on the right, and unprefixed
     * codes are side-independent.
     */
    public static int SYSTEM = 10;
    public static int leftTextType = 0;
    public static int rightTextType = 1;
    public static int leftImageType = 2;
    public static int rightImageType = 3;
    public static int leftVoiceType = 4;
    public static int rightVoiceType = 5;
    public static int leftFileType = 6;
    public static int rightFileType = 7;
    public static int singleArticleType = 8;
    public static int multiArticleType = 9;
    public static int historyDividerType = 11;
    public static int leftGifType = 12;
    public static int rightGifType = 13;
    public static int leftLinkShareType = 14;
    public static int rightLinkShareType = 15;
    public static int leftMicroVideoType = 16;
    public static int rightMicroVideoType = 17;
    public static int fallbackViewType = 44;
    public static int leftMeetingType = 18;
    public static int rightMeetingType = 19;
    public static int leftBusinessCardType = 20;
    public static int rightBusinessCardType = 21;
    public static int leftOrgInviteType = 22;
    public static int rightOrgInviteType = 23;
    public static int rightVoipType = 24;
    public static int leftVoipType = 25;
    public static int leftBurnType = 26;
    public static int rightBurnType = 27;
    public static int leftMultipartType = 28;
    public static int rightMultipartType = 29;
    public static int templateType = 30;
    public static int leftBingTextType = 31;  //接收到的bing 文本类型
    public static int leftBingVoiceType = 32;  //接收到的bing 声音类型
    public static int rightBingTextType = 33;  //发送出去的bing 文本类型
    public static int rightBingVoiceType = 34;  //发送出去的bing 声音类型
    /**
     * meetingNoticeType is for meeting notices that are not bubble-styled; the left and right pair
     * that follows is for bubble-styled ones, as chosen in the MEETING_NOTICE branch of
     * getItemViewType.
     */
    public static int meetingNoticeType = 35;
    public static int leftMeetingNoticeType = 36;
    public static int rightMeetingNoticeType = 37;
    public static int leftRedEnvelopeType = 38;
    public static int rightRedEnvelopeType = 39;
    /**
     * The grabbed and rollback codes are side-independent notice rows, unlike the left and right
     * red envelope pair above.
     */
    public static int redEnvelopeGrabbedType = 40;
    public static int redEnvelopeRollbackType = 41;
    public static int leftStickerType = 42;
    public static int rightStickerType = 43;





    /**
     * Constructs a new view on each call, passing only the context, plus chatSession for the
     * Article and TEMPLATE views; no message data is handed to the view here. A null result is
     * possible when no branch matches, so callers must handle it.
     */
    public static View createItemView(Context context, ChatPostMessage chatMessage, ChatSession chatSession) {

        // Checked before the message type, so any message flagged to show as system gets the
        // system row whatever its type.
        if (chatMessage.shouldShowAsSystem()) {
            return new SystemChatItemView(context);
        }

        // Burn messages take the burn views regardless of their type; a burn message on neither
        // side drops through to the type checks below.
        if (chatMessage.isBurnMessage()) {
            if (isRightMessage(chatMessage)) {
                return new RightBurnChatItemView(context);
            }

            if (isLeftMessage(chatMessage)) {
                return new LeftBurnChatItemView(context);
            }
        }

        // In each side-split branch like this one, a message that neither helper accepts matches
        // neither inner check. Since the later checks test other types, it ends at the null
        // return.
        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.File)) {
            if (isRightMessage(chatMessage)) {
                return new RightFileChatDetailItem(context);
            }

            if (isLeftMessage(chatMessage)) {
                return new LeftFileChatDetailView(context);
            }
        }

        // Text tests left before right, the reverse of File and Image; this matters only for a
        // message that both helpers accept.
        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.Text)) {
            if (isLeftMessage(chatMessage)) {
                return new LeftTextChatItemView(context);
            }

            if (isRightMessage(chatMessage)) {
                return new RightTextChatItemView(context);
            }
        }



        // Example: a right-side Image message that is a ChatVideoMessage with isGif true yields
        // RightGifChatItemView; without the flag, or for any image that is not a ChatVideoMessage,
        // it yields RightImageChatItemView.
        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.Image)) {
            if (isRightMessage(chatMessage)) {
                if(isGifMessage(chatMessage)) {
                    return new RightGifChatItemView(context);
                } else {
                    return new RightImageChatItemView(context);
                }
            }

            if (isLeftMessage(chatMessage)) {
                if(isGifMessage(chatMessage)) {
                    return new LeftGifChatItemView(context);
                } else {
                    return new LeftImageChatItemView(context);
                }
            }
        }

        // Any sticker not judged right-side gets the left view, including one on neither side, so
        // this branch never falls through.
        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.STICKER)) {
            if (isRightMessage(chatMessage)) {
                return new RightStickerChatItemView(context);
            }

            return new LeftStickerChatItemView(context);

        }

        // A System-typed message reaches here only when shouldShowAsSystem was false, and it still
        // gets the system row.
        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.System)) {
            return new SystemChatItemView(context);
        }

        // UNKNOWN messages reuse the plain text views on the matching side.
        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.UNKNOWN)) {
            if (isRightMessage(chatMessage)) {
                return new RightTextChatItemView(context);
            }


            if (isLeftMessage(chatMessage)) {
                return new LeftTextChatItemView(context);
            }
        }

        // History dividers are side-independent rows.
        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.HistoryDivider)) {
            return new HistoryDividerView(context);
        }


        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.Voice)) {
            if (isRightMessage(chatMessage)) {
                return new RightVoiceChatItemView(context);
            }

            if (isLeftMessage(chatMessage)) {
                return new LeftVoiceChatItemView(context);
            }
        }

        // The cast assumes every Article-typed message is an ArticleMessage, otherwise
        // ClassCastException is thrown. One article gives the single-image layout, two or more the
        // multi-image one, and an empty list the system view; for example, three articles yield
        // MultiImageArticleItemView.
        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.Article)) {
            final ArticleMessage articleMessage = (ArticleMessage) chatMessage;
            if (articleMessage.articles.size() == 1) {
                return new SingleImageArticleItemView(context, chatSession);
            } else if (articleMessage.articles.size() > 1) {
                return new MultiImageArticleItemView(context, chatSession);
            } else {
                return new SystemChatItemView(context);
            }
        }

        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.Share)) {

            // Forward mode is compared case-insensitively with the enum names. A null or
            // unrecognised mode matches none of the three, so the branch exits and the method ends
            // at the null return.
            ChatLinkMessage chatLinkMessage = (ChatLinkMessage) chatMessage;

            if(isRightMessage(chatMessage)) {
                if (ChatLinkMessage.ForwardMode.Link.toString().equalsIgnoreCase(chatLinkMessage.getForwardMode())) {
                    return new RightLinkShareChatItemView(context);
                } else if (ChatLinkMessage.ForwardMode.BusinessCard.toString().equalsIgnoreCase(chatLinkMessage.getForwardMode())) {
                    return new RightBusinessCardShareChatItemView(context);

                } else if (ChatLinkMessage.ForwardMode.OrgInviteBody.toString().equalsIgnoreCase(chatLinkMessage.getForwardMode())) {
                    return new RightOrgInviteShareChatItemView(context);
                }

            }


            if(isLeftMessage(chatMessage)) {

                if (ChatLinkMessage.ForwardMode.Link.toString().equalsIgnoreCase(chatLinkMessage.getForwardMode())) {
                    return new LeftLinkShareChatItemView(context);
                } else if (ChatLinkMessage.ForwardMode.BusinessCard.toString().equalsIgnoreCase(chatLinkMessage.getForwardMode())) {
                    return new LeftBusinessCardShareChatItemView(context);
                } else if (ChatLinkMessage.ForwardMode.OrgInviteBody.toString().equalsIgnoreCase(chatLinkMessage.getForwardMode())) {
                    return new LeftOrgInviteShareChatItemView(context);
                }

            }


        }

        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.MicroVideo)) {

            if (isRightMessage(chatMessage)) {
                return new RightMicroVideoChatItemView(context);
            }
            if (isLeftMessage(chatMessage)) {
                return new LeftMicroVideoChatItemView(context);
            }
        }

        // An audio meeting that is not active is shown as a system row. An active one uses the
        // ESpace views, and any message not judged right-side gets the left one.
        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.AUDIOMEETING)) {

            AudioMeetingMessage audioMeetingMessage = (AudioMeetingMessage) chatMessage;

            if(!audioMeetingMessage.mIsActivity) {
                return new SystemChatItemView(context);
            }


            if(isRightMessage(chatMessage)) {
                return new RightESpaceChatItemView(context);
            }

            return new LeftESpaceChatItemView(context);

        }

        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.VOIP)) {
            if (isRightMessage(chatMessage)) {
                return new RightVoipChatItemView(context);
            } else if (isLeftMessage(chatMessage)) {
                return new LeftVoipChatItemView(context);
            }
        }

        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.MULTIPART)) {
            if (isRightMessage(chatMessage)) {
                return new RightMultipartChatItemView(context);
            } else if (isLeftMessage(chatMessage)) {
                return new LeftMultipartChatItemView(context);
            }
        }

        // Template messages use one side-independent view that also receives chatSession.
        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.TEMPLATE)) {
            return new TemplateMessageView(context, chatSession);
        }


        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.BING_TEXT)) {
            if (isRightMessage(chatMessage)) {
                return new RightBingTextChatItemView(context);
            } else if (isLeftMessage(chatMessage)) {
                return new LeftBingTextChatItemView(context);
            }
        }

        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.BING_VOICE)) {
            if (isRightMessage(chatMessage)) {
                return new RightBingVoiceChatItemView(context);
            } else if (isLeftMessage(chatMessage)) {
                return new LeftBingVoiceChatItemView(context);
            }
        }
        // Bubble-style notices split by side, and anything not judged left goes right, including a
        // message on neither side. Other notices use the single side-independent notice view.
        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.MEETING_NOTICE)) {
           ChatMeetingMessage chatMeetingMessage = (ChatMeetingMessage) chatMessage;
           if(chatMeetingMessage.isBubbleStyle())  {
               if(isLeftMessage(chatMessage)) {
                   return new LeftMeetingNoticeChatItemView(context);
               }
               return new RightMeetingNoticeChatItemView(context);
           }

            return new MeetingNoticeItemView(context);

        }

        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.RED_ENVELOP)) {
            if(isRightMessage(chatMessage)) {
                return new RightRedEnvelopeChatItemView(context);
            } else if(isLeftMessage(chatMessage)) {
                return new LeftRedEnvelopeChatItemView(context);
            }
        }
        // Grabbed and rollback red envelope events are side-independent notices, so no side check
        // is made.
        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.RED_ENVELOP_GRABBED)) {
            return new RedEnvelopeNoticeChatItemView(context);

        }
        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.RED_ENVELOP_ROLLBACK)) {
            return new RedEnvelopeRollbackNoticeView(context);
        }


        // 未知错误或者未处理情况
        LogUtil.e("msg error", "null view? -> " + JsonUtil.toJson(chatMessage));
        // Reached for any type not handled above, for a side-split type whose message is on
        // neither side, or for a Share message with an unrecognised mode. The message was just
        // logged as JSON at error level before returning.
        return null;
    }

    /**
     * Repeats the checks of createItemView but returns a code instead of a view. For most inputs
     * the code names the view built for the same message; for example, a right-side GIF gives
     * rightGifType 13 and RightGifChatItemView. Some types are tested in a different order here,
     * but each message has only one type, so only the precedence of the first two checks matters.
     */
    public static int getItemViewType(ChatPostMessage chatMessage) {
        if(chatMessage.shouldShowAsSystem()) {
            return SYSTEM;
        }

        // Burn takes precedence over type here too: a right-side burn text message yields
        // rightBurnType 27, not rightTextType 1.
        if(chatMessage.isBurnMessage()) {
            if(isRightMessage(chatMessage)) {
                return rightBurnType;
            }

            if(isLeftMessage(chatMessage)) {
                return leftBurnType;
            }
        }

        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.File)) {
            if(isRightMessage(chatMessage)) {
                return rightFileType;
            }

            if(isLeftMessage(chatMessage)) {
                return leftFileType;
            }
        }

        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.Text)) {
            if (isLeftMessage(chatMessage)) {
                return leftTextType;
            }

            if (isRightMessage(chatMessage)) {
                return rightTextType;
            }
        }

        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.Image)) {
            if(isRightMessage(chatMessage)) {
                if(isGifMessage(chatMessage)) {
                    return rightGifType;
                } else {
                    return rightImageType;
                }
            }

            if(isLeftMessage(chatMessage)) {
                if(isGifMessage(chatMessage)) {
                    return leftGifType;
                } else {
                    return leftImageType;
                }
            }

        }

        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.System)) {
            return SYSTEM;
        }

        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.UNKNOWN)) {
            if (isRightMessage(chatMessage)) {
                return rightTextType;
            }
            if (isLeftMessage(chatMessage)) {
                return leftTextType;
            }
        }

        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.HistoryDivider)) {
            return historyDividerType;
        }

        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.Voice)) {
            if(isRightMessage(chatMessage)) {
                return rightVoiceType;
            }

            if(isLeftMessage(chatMessage)) {
                return leftVoiceType;
            }
        }

        // Same article-count rule as in createItemView: zero articles give SYSTEM 10, one gives
        // singleArticleType 8, and more give multiArticleType 9.
        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.Article)) {
            final ArticleMessage articleMessage = (ArticleMessage) chatMessage;
            if (articleMessage.articles.size() == 1) {
                return singleArticleType;
            } else if (articleMessage.articles.size() > 1) {
                return multiArticleType;
            } else {
                return SYSTEM;
            }

        }

        // Left is tested before right here. A null or unrecognised forward mode matches nothing,
        // and the method falls through to -1.
        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.Share)) {
            ChatLinkMessage chatLinkMessage = (ChatLinkMessage) chatMessage;

            if(isLeftMessage(chatMessage)) {
                if (ChatLinkMessage.ForwardMode.Link.toString().equalsIgnoreCase(chatLinkMessage.getForwardMode())) {
                    return leftLinkShareType;
                }

                if(ChatLinkMessage.ForwardMode.BusinessCard.toString().equalsIgnoreCase(chatLinkMessage.getForwardMode())) {
                    return leftBusinessCardType;
                }

                if(ChatLinkMessage.ForwardMode.OrgInviteBody.toString().equalsIgnoreCase(chatLinkMessage.getForwardMode())) {
                    return leftOrgInviteType;
                }
            }

            if(isRightMessage(chatMessage)) {
                if (ChatLinkMessage.ForwardMode.Link.toString().equalsIgnoreCase(chatLinkMessage.getForwardMode())) {
                    return rightLinkShareType;
                }

                if(ChatLinkMessage.ForwardMode.BusinessCard.toString().equalsIgnoreCase(chatLinkMessage.getForwardMode())) {
                    return rightBusinessCardType;
                }

                if(ChatLinkMessage.ForwardMode.OrgInviteBody.toString().equalsIgnoreCase(chatLinkMessage.getForwardMode())) {
                    return rightOrgInviteType;
                }
            }

        }

        // From here on, the side splits use else, so a message not judged left takes the right
        // code. In createItemView, the MicroVideo, VOIP, MULTIPART, Bing and red envelope branches
        // test each side and can fall through to null instead.
        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.MicroVideo)) {
            if(isLeftMessage(chatMessage)) {
                return leftMicroVideoType;
            } else {
                return rightMicroVideoType;
            }
        }

        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.VOIP)) {
            if(isLeftMessage(chatMessage)) {
                return leftVoipType;
            } else {
                return  rightVoipType;
            }
        }

        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.MULTIPART)) {
            if(isLeftMessage(chatMessage)) {
                return leftMultipartType;
            } else {
                return  rightMultipartType;
            }
        }

        // Inactive audio meetings return SYSTEM. Active ones return leftMeetingType 18 or
        // rightMeetingType 19, while createItemView builds the ESpace views for this type.
        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.AUDIOMEETING)) {

            AudioMeetingMessage audioMeetingMessage = (AudioMeetingMessage) chatMessage;

            if(!audioMeetingMessage.mIsActivity) {
                return SYSTEM;
            }

            if(isLeftMessage(chatMessage)) {
                return leftMeetingType;
            } else {
                return rightMeetingType;
            }
        }

        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.TEMPLATE)) {
            return templateType;
        }

        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.BING_TEXT)) {
            if (isLeftMessage(chatMessage)) {
                return leftBingTextType;
            } else  {
                return rightBingTextType;
            }
        }

        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.BING_VOICE)) {
            if (isLeftMessage(chatMessage)) {
                return leftBingVoiceType;
            } else {
                return rightBingVoiceType;
            }
        }

        // Bubble style gives leftMeetingNoticeType 36 for left and rightMeetingNoticeType 37
        // otherwise; a notice that is not bubble-styled gives meetingNoticeType 35.
        if (chatMessage.getMessageType().equals(ChatPostMessage.MessageType.MEETING_NOTICE)) {
            ChatMeetingMessage chatMeetingMessage = (ChatMeetingMessage) chatMessage;
            if(chatMeetingMessage.isBubbleStyle())  {
                if(isLeftMessage(chatMessage)) {
                    return leftMeetingNoticeType;
                }
                return rightMeetingNoticeType;
            }

            return meetingNoticeType;

        }

        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.RED_ENVELOP)) {
            if(isLeftMessage(chatMessage)) {
                return leftRedEnvelopeType;
            }
            return rightRedEnvelopeType;
        }

        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.RED_ENVELOP_GRABBED)) {
            return redEnvelopeGrabbedType;
        }

        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.RED_ENVELOP_ROLLBACK)) {
            return redEnvelopeRollbackType;
        }

        // Any sticker not judged left gets rightStickerType 43, whereas createItemView sends any
        // sticker not judged right to the left view.
        if(chatMessage.getMessageType().equals(ChatPostMessage.MessageType.STICKER)) {
            if(isLeftMessage(chatMessage)) {
                return leftStickerType;
            }
            return rightStickerType;

        }



        // -1 is not one of the declared codes; it marks the same unhandled cases where
        // createItemView returns null.
        return -1;
    }


    /**
     * Only ChatVideoMessage carries a GIF flag. Any other message, including null, yields false,
     * so image messages of other classes always take the plain image view and code.
     */
    private static boolean isGifMessage(ChatPostMessage message) {
        if(message instanceof ChatVideoMessage) {
            return ((ChatVideoMessage)message).isGif;
        }

        return false;
    }



    /**
     * Public so other code can apply the same side rule the factory uses. The branches above test
     * this and isRightMessage separately, so a message for which both are false falls through
     * wherever neither has an else.
     */
    public static boolean isLeftMessage(ChatPostMessage message) {
        return MessageSideUtil.isLeftMessage(message);
    }


    /**
     * Delegates to MessageSideUtil as isLeftMessage does; the order in which the branches test the
     * two helpers only matters if both return true for one message.
     */
    public static boolean isRightMessage(ChatPostMessage message) {
        return MessageSideUtil.isRightMessage(message);
    }
}
