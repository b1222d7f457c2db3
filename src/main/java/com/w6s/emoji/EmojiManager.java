/*
 * Provides one shared emoji manager holding the People emoji table and a compiled bracket pattern.
 * The single instance is built when the class loads, and getInstance returns that same object
 * through Companion. The constructor stores People.DATA and compiles the pattern, so both are
 * ready before any caller gets the instance.
 */
package com.w6s.emoji;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.emoji.People;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EmojiManager {
    public static final EmojiManager.Companion Companion = new EmojiManager.Companion(null);
    private static final EmojiManager INSTANCE = new EmojiManager();

    private final String emojiDir = "emoji/";
    private final int cacheSize = 1024;
    /**
     * LruCache counts each entry as one unless sizeOf is overridden, so this holds up to 1024
     * bitmaps.
     */
    private LruCache<String, Bitmap> bitmapCache = new LruCache(this.cacheSize);
    private List<Object> items = new ArrayList<>();
    private Map<String, Object> itemMap = new HashMap<>();
    private final Emojicon[] emojis;
    private Pattern pattern;

    public static final EmojiManager getInstance() {
        return Companion.getInstance();
    }

    /**
     * Returns the People.DATA array itself, so every caller sees any change made to its elements.
     */
    public final Emojicon[] getEmojis() {
        return this.emojis;
    }

    public final int getEmojiCount() {
        return this.emojis.length;
    }

    private EmojiManager() {
        Emojicon[] data = People.DATA;
        Intrinsics.checkExpressionValueIsNotNull(data, "People.DATA");
        this.emojis = data;
        this.pattern = this.compilePattern();
    }

    private final Pattern compilePattern() {
        Pattern compiled = Pattern.compile(this.patternOfDefault());
        Intrinsics.checkExpressionValueIsNotNull(compiled, "Pattern.compile(patternOfDefault())");
        return compiled;
    }

    /**
     * Matches '[', then one to ten characters other than '[', then ']'. For example "[smile]"
     * matches, and in "[[ok]" only "[ok]" matches.
     */
    private final String patternOfDefault() {
        return "\\[[^\\[]{1,10}\\]";
    }

    public static final class Companion {
        private Companion() {
        }

        public final EmojiManager getInstance() {
            return EmojiManager.INSTANCE;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
