package com.selnotro.atwork.utils;

import java.util.Locale;

/**
 * Sizes use binary units of 1024; each branch picks the largest unit that keeps the number at
 * least 1.
 */
public class FileSizeUtil {

    /**
     * A byte count in the largest unit that keeps it at least 1: "512B", "1.5KB", "2.00MB", "1.00GB".
     */
    public static String formatFileSize(long bytes) {
        // Negative counts end up here too, e.g. "-5B".
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            // 1536 bytes gives "1.5KB"; Locale.ROOT keeps the decimal point a dot whatever the
            // phone's locale.
            return String.format(Locale.ROOT, "%.1fKB", bytes / 1024.0);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.ROOT, "%.2fMB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.ROOT, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
    }
}
