package com.selnotro.atwork.infrastructure.model.file;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * One file as the file pickers list it and as the file records store it.
 */
public class FileInfo implements Serializable {

    public String filePath;

    public String title;

    public long size;

    public boolean isDir;

    public boolean isSelect;

    /**
     * A new record counts as File_Unknown until a type is set.
     */
    public FileType fileType = FileType.File_Unknown;

    /**
     * When the file was recorded, in milliseconds since the epoch.
     */
    public long date;

    /**
     * The server's id of the file, for a file sent or received in a chat; null for a local file.
     */
    public String mediaId;

    /**
     * The chat file's sender and target, and 1 when it was downloaded.
     */
    public String from;

    public String to;

    public int isDownload;

    public String getMediaId() {
        return mediaId;
    }

    /**
     * Two records are the same file when path, type and media id agree.
     */
    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null.
        if (!(other instanceof FileInfo)) {
            return false;
        }
        FileInfo file = (FileInfo) other;
        // Title, size, date, selection and sender are ignored, so a record with a different date
        // still matches. hashCode uses the same three fields.
        return Objects.equals(filePath, file.filePath) && fileType == file.fileType && Objects.equals(mediaId, file.mediaId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filePath, fileType, mediaId);
    }

    /**
     * The kind of a file, told by its name's extension.
     */
    public enum FileType {
        File_Image("jpg", "jpeg", "png", "gif", "bmp", "webp"),
        File_Audio("mp3", "amr", "wav", "aac", "m4a", "ogg", "flac", "wma", "mid"),
        File_Video("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "mpeg", "mpg"),
        File_Unknown;

        private final String[] extensions;

        FileType(String... extensions) {
            this.extensions = extensions;
        }

        /**
         * The type's name as the server knows it.
         */
        public String getString() {
            // Strips the File_ prefix: File_Image gives "image", and File_Unknown gives "unknown".
            return name().substring("File_".length()).toLowerCase(Locale.ROOT);
        }

        /**
         * The MIME type that apps open files of this type by.
         */
        public String getFileType() {
            return File_Unknown == this ? "*/*" : getString() + "/*";
        }
    }

    /**
     * The extension after the last "." of the file name decides, ignoring case. A path without
     * one, or with one no type lists, is File_Unknown.
     */
    public static FileType getFileType(String path) {
        if (null == path) {
            return FileType.File_Unknown;
        }
        // Only the last path segment counts, so a dot in a folder name is ignored. A path without
        // a slash is used whole.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (-1 == dot) {
            return FileType.File_Unknown;
        }
        // A name ending in a dot yields an empty extension, which matches no type.
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        // File_Unknown has no extensions, so it is never returned from this loop.
        for (FileType type : FileType.values()) {
            for (String candidate : type.extensions) {
                if (candidate.equals(extension)) {
                    return type;
                }
            }
        }
        return FileType.File_Unknown;
    }
}
