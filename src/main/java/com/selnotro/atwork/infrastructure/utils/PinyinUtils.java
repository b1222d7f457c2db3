package com.selnotro.atwork.infrastructure.utils;

import android.icu.text.Transliterator;

import java.util.Locale;

public class PinyinUtils {

    private static Transliterator sToLatin;

    /**
     * The text's Chinese characters spelt in pinyin, lower case without tone marks; the rest as
     * it is, in lower case. Sorting by it puts Chinese and Latin names in one alphabetical order.
     */
    public static synchronized String getPinyin(String text) {
        if (null == text) {
            return "";
        }
        // Created on first use; synchronized keeps one instance and serialises its use.
        if (null == sToLatin) {
            // Han-Latin spells with tone marks; Latin-ASCII then strips them.
            sToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sToLatin.transliterate(text).toLowerCase(Locale.ROOT);
    }
}
