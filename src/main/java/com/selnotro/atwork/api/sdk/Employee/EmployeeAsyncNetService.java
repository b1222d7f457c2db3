/*
 * Holds the listener for an asynchronous employee lookup, which adds a success callback carrying
 * the employee to the inherited network-failure callbacks.
 */
package com.selnotro.atwork.api.sdk.Employee;

import com.selnotro.atwork.api.sdk.NetWorkFailListener;
import com.selnotro.atwork.infrastructure.model.Employee;

/**
 * The callbacks of the asynchronous employee lookups.
 */
public class EmployeeAsyncNetService {

    public interface QueryEmployeeListener extends NetWorkFailListener {
        void onSuccess(Employee employee);
    }
}
