/*
 * Keeps the one active MediaPlayer, its message and its listener in static fields: play fills them
 * and stopPlaying empties them. Playback streams the message's media URL asynchronously, with a
 * bearer token header. Each way it ends goes through stopPlaying, which releases the player and
 * tells the listener: completion, an error, a failed data source, or a new play.
 */
package com.selnotro.atwork.modules.chat.item;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.ImageQuality;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatVoiceMessage;
import com.selnotro.atwork.modules.bing.listener.VoicePlayListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays one voice message at a time from the server's media, through Android's MediaPlayer.
 */
public class VoicePlayer {

    private static MediaPlayer sPlayer;

    private static ChatVoiceMessage sPlaying;

    private static VoicePlayListener sListener;

    /**
     * Stops what is playing, then plays the message; the listener hears the start and the end
     * (also when it fails or is stopped).
     */
    public static void play(Context context, ChatVoiceMessage voice, VoicePlayListener listener) {
        // Ends the current playback first, so its listener hears onComplete before the new one is
        // set up.
        stopPlaying();
        MediaPlayer player = new MediaPlayer();
        sPlayer = player;
        sPlaying = voice;
        sListener = listener;
        Map<String, String> headers = new HashMap<>();
        String token = AppSessionManager.getInstance().getAccessToken(BaseApplication.appContext);
        // Without an access token, the request goes out with no Authorization header.
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", "Bearer " + token);
        }
        player.setOnPreparedListener(mp -> {
            mp.start();
            listener.start();
        });
        player.setOnCompletionListener(mp -> stopPlaying());
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player.setOnErrorListener((mp, what, extra) -> {
            stopPlaying();
            return true;
        });
        try {
            player.setDataSource(context, Uri.parse(UrlConstantManager.getInstance().getMediaUrl(voice.getMediaId(), ImageQuality.Size.ORIGINAL)), headers);
            player.prepareAsync();
        } catch (IOException e) {
            stopPlaying();
        }
    }

    public static void stopPlaying() {
        MediaPlayer player = sPlayer;
        if (null == player) {
            return;
        }
        ChatVoiceMessage voice = sPlaying;
        VoicePlayListener listener = sListener;
        // The fields are cleared before the release and the callback. A play started from
        // onComplete then finds no player to stop, and its new fields stay.
        sPlayer = null;
        sPlaying = null;
        sListener = null;
        player.release();
        voice.playing = false;
        listener.onComplete(voice);
    }
}
