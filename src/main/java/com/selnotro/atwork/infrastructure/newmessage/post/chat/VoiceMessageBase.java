package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * A message that is played as sound.
 */
public class VoiceMessageBase extends ChatPostMessage {
}
