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

public class AsyncUtils {

    /**
     * The org's employees among the user ids, from the server; none when it can't be asked.
     */
    @SuppressLint("StaticFieldLeak")
    public static void queryContacts(Context context, List<String> userIds, String orgCode, DataCallback<List<ShowListItem>> callback) {
        new AsyncTask<Void, Void, List<ShowListItem>>() {
            @Override
            protected List<ShowListItem> doInBackground(Void... params) {
                List<ShowListItem> contacts = new ArrayList<>();
                HttpResult result = EmployeeSyncNetService.getInstance().queryEmployeeList(context, userIds, orgCode);
                if (result.isRequestSuccess() && null != ((QueryEmployeeListResponse) result.resultResponse).employeeList) {
                    contacts.addAll(((QueryEmployeeListResponse) result.resultResponse).employeeList);
                }
                return contacts;
            }

            @Override
            protected void onPostExecute(List<ShowListItem> contacts) {
                callback.onResult(contacts);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
