package com.solteto.translator.util;

import java.text.Normalizer;

/**
 * String helpers for language pairs and for text that is spoken or sent.
 */
public class StringUtilMGR {

    /**
     * Splits a pair such as "English to French" into {"English", "French"}.
     */
    public static String[] parseLangType(String langType) {
        return langType.split(" to ", 2);
    }

    /**
     * Replaces each accented letter with its plain letter, so "été" gives "ete"; other
     * characters stay.
     */
    public static String convertNonAscii(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD)
            .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
