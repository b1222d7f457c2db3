/*
 * Loads the recent-file list from the database on the shared DB_EXECUTOR and passes it to the
 * caller's Handler. In the background the query result is deduplicated and sorted newest first. On
 * the main thread a non-empty list is sent as message 4240 with the list as obj; an empty list
 * sends no message at all.
 */
package com.selnotro.atwork.modules.file.loader;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;

import com.foreverht.db.service.BaseDbService;
import com.foreverht.db.service.repository.RecentFileRepository;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 最近文件列表加载器
 */
public class RecentFileLoader extends BaseDbService {

    private static final String TAG = "a";

    private static RecentFileLoader instance = new RecentFileLoader();


    public static RecentFileLoader getInstance() {
        // Locks on the TAG string constant. Since instance is already created when the class
        // loads, this returns that same object.
        synchronized (TAG) {
            if (null == instance) {
                instance = new RecentFileLoader();
            }
            return instance;
        }
    }


    /**
     * load recent file list
     *
     * @param handler handler for sending loaded recent file list OK message
     */
    @SuppressLint("StaticFieldLeak")
    public void loadRecentFiles(Handler handler) {
        new AsyncTask<Void, Void, List<FileInfo>>() {
            @Override
            protected List<FileInfo> doInBackground(Void... params) {
                return loadFiles(params);
            }

            @Override
            protected void onPostExecute(List<FileInfo> files) {
                // AsyncTask runs onPostExecute on the main thread, so deliverResult sends from
                // there.
                deliverResult(files);
            }

            protected List<FileInfo> loadFiles(Void... params) {
                List<FileInfo> files = RecentFileRepository.getInstance().queryRecentFiles();
                sortRecentFiles(files);
                return files;
            }

            protected void deliverResult(List<FileInfo> files) {
                if (files.isEmpty()) {
                    return;
                }
                // 4240: recent file list loaded
                handler.obtainMessage(4240, files).sendToTarget();
            }
        }.executeOnExecutor(DB_EXECUTOR);
    }


    private void sortRecentFiles(List<FileInfo> files) {
        // The HashSet drops duplicates by FileInfo's equals and hashCode and loses the query
        // order; the sort below sets the final order. The list is changed in place, so the
        // repository must return a mutable list. Example: dates 5, 9, 7 come out as 9, 7, 5.
        Set<FileInfo> set = new HashSet<>(files);
        files.clear();
        files.addAll(set);
        // newest first
        Collections.sort(files, (lhs, rhs) -> Long.compare(rhs.date, lhs.date));
    }
}
