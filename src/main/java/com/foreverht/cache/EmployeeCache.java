package com.foreverht.cache;

import com.selnotro.atwork.infrastructure.model.Employee;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The employees held in memory in this run, by user id and org code.
 */
public class EmployeeCache {

    private static final EmployeeCache sInstance = new EmployeeCache();

    private final Map<String, Employee> mEmployees = new ConcurrentHashMap<>();

    public static EmployeeCache getInstance() {
        return sInstance;
    }

    public Employee getEmployeeCache(String userId, String orgCode) {
        // The key joins user id and org code with "@", e.g. "u1@org9", so one user in two orgs has
        // two entries.
        return mEmployees.get(userId + "@" + orgCode);
    }

    public void putEmployeeCache(Employee employee) {
        // Builds the key the same way as getEmployeeCache, or lookups miss.
        mEmployees.put(employee.mUserId + "@" + employee.orgCode, employee);
    }
}
