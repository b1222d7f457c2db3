/*
 * Helpers for work off the main thread. runAsync runs a Callable on the AsyncTask thread pool and
 * delivers its value to a DataCallback, and queryContacts uses it to ask the server for an org's
 * employees.
 */
package com.selnotro.atwork.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.selnotro.atwork.api.sdk.Employee.EmployeeSyncNetService;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryEmployeeListResponse;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.appservice.callback.DataCallback;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AsyncUtils {

    /**
     * The org's employees among the user ids, from the server; none when it can't be asked.
     */
    public static void queryContacts(Context context, List<String> userIds, String orgCode, DataCallback<List<ShowListItem>> callback) {
        runAsync(() -> {
            List<ShowListItem> contacts = new ArrayList<>();
            HttpResult result = EmployeeSyncNetService.getInstance().queryEmployeeList(context, userIds, orgCode);
            // The list stays empty when the request fails or when the response has no employee
            // list. A successful response is cast to QueryEmployeeListResponse.
            if (result.isRequestSuccess() && null != ((QueryEmployeeListResponse) result.resultResponse).employeeList) {
                contacts.addAll(((QueryEmployeeListResponse) result.resultResponse).employeeList);
            }
            return contacts;
        }, callback);
    }

    /**
     * Runs the work off the main thread; the callback gets its result on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public static <T> void runAsync(Callable<T> work, DataCallback<T> callback) {
        // The thread pool lets several of these tasks run at once, instead of queueing behind
        // other tasks on AsyncTask's serial default executor.
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... params) {
                try {
                    return work.call();
                } catch (Exception e) {
                    // A checked failure of the work is wrapped unchecked and thrown on the worker
                    // thread, so onPostExecute does not run and the callback receives nothing.
                    throw new IllegalStateException(e);
                }
            }

            @Override
            protected void onPostExecute(T result) {
                callback.onResult(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
