package com.selnotro.atwork.modules.bing.listener;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessageBase;

/**
 * Where the playing of a voice message stands.
 */
public interface VoicePlayListener {

    void start();

    /**
     * This gets the message whose playing ended; start gets none.
     */
    void onComplete(VoiceMessageBase voiceMessage);
}
