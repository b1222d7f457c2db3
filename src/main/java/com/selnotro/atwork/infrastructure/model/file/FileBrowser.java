/*
 * Lists one folder's non-hidden files and subfolders as FileEntry objects, sorted with folders
 * first and then by name ignoring case. The constructor scans the folder at once and appends what
 * it finds to the entry list it is given. Each FileEntry reads its name, size, extension, folder
 * flag and type from the file system when it is built, and can be copied into a FileInfo.
 */
package com.selnotro.atwork.infrastructure.model.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileBrowser {

    /**
     * The constructor fills and sorts this list. A list passed in keeps its old items, and the
     * folder's entries are added after them before the whole list is sorted.
     */
    public ArrayList<FileEntry> entries;
    /** list of items selected. */
    public ArrayList<Integer> selectedIndexes;
    /** The current path. */
    public String path;

    public boolean scanned = false;

    public FileBrowser(ArrayList<FileBrowser.FileEntry> entries, ArrayList<Integer> selectedIndexes,
                       String curPath) {
        if (entries == null) {
            this.entries = new ArrayList<FileEntry>();
        } else {
            this.entries = entries;
        }
        if (selectedIndexes == null) {
            this.selectedIndexes = new ArrayList<Integer>();
        } else {
            this.selectedIndexes = selectedIndexes;
        }
        if (curPath == null) {
            // Folder that is scanned when no path is given.
            this.path = "/sdcard";
        } else {
            this.path = curPath;
        }
        File folder = new File(this.path);
        File[] files = folder.listFiles();
        // listFiles gives null when the path is not a folder that can be read. The object then
        // keeps the given or empty entries, unsorted.
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Names that start with a dot count as hidden and are left out.
            if (f != null && !f.getName().startsWith(".")) {
                this.entries.add(new FileEntry(f.getPath()));
            }
        }
        // Sorts with FileEntry.compareEntries, so folders come first.
        Collections.sort(this.entries);

    }


    public static class FileEntry implements Comparable {
        public String name = null;
        public long size = 0;
        public String path = null;
        public String extension = null;
        public boolean isDirectory = false;
        public boolean selected = false;
        public FileInfo.FileType fileType;

        public FileEntry(String path) {
            fileType = FileInfo.FileType.File_Unknown;
            File file = new File(path);
            name = file.getName();
            size = file.length();
            // Everything after the last dot, lowercased. "Photo.JPG" gives "jpg", ".bashrc" gives
            // "bashrc", and a name with no dot leaves extension null.
            int extensionIndex = name.lastIndexOf('.');
            if (extensionIndex != -1) {
                extension = name.substring(extensionIndex + 1).toLowerCase();
            }
            this.path = path;
            isDirectory = file.isDirectory();
            // Replaces the File_Unknown default set at the top of the constructor.
            fileType = FileInfo.getFileType(file.getAbsolutePath());
        }

        /**
         * Reads only the argument, not this entry. A null argument gives null, and the extension
         * is not carried over.
         */
        public FileInfo toFileInfo(FileEntry fileEntry) {
            if (fileEntry == null) {
                return null;
            }

            FileInfo fi = new FileInfo();
            fi.filePath = fileEntry.path;
            fi.isDir = fileEntry.isDirectory;
            fi.isSelect = fileEntry.selected;
            fi.size = fileEntry.size;
            fi.title = fileEntry.name;
            fi.fileType = fileEntry.fileType;
            return fi;
        }

        public final boolean checkDirectory() {
            return isDirectory;
        }

        @Override
        public int compareTo(Object another) {
            // Casts the argument, so anything other than a FileEntry throws ClassCastException.
            return compareEntries((FileEntry) another);
        }

        /**
         * A folder always sorts before a file. Two entries of the same kind compare by lowercased
         * name. A file against folder "Zeta" returns 1, so the file goes after it. Folders "B" and
         * "a" compare "b" with "a", which is positive, so "a" comes first.
         */
        public int compareEntries(FileEntry e1) {
            // Case insensitive comparisons
            if (e1.isDirectory) {
                if (!this.isDirectory) {
                    return 1;
                } else {
                    return name.toLowerCase().compareTo(e1.name.toLowerCase());
                }
            }
            if (this.isDirectory) {
                return -1;
            }
            return name.toLowerCase().compareTo(e1.name.toLowerCase());
        }

    }
}
