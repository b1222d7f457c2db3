/*
 * Process-wide singleton that passes the server's employees to EmployeeRepository as a single
 * batch insert.
 */
package com.selnotro.atwork.biz.manager;

import com.foreverht.db.service.repository.EmployeeRepository;
import com.selnotro.atwork.infrastructure.model.Employee;

import java.util.List;

/**
 * Keeps the employees the server sent.
 */
public class EmployeeDataManager {

    private static final EmployeeDataManager sInstance = new EmployeeDataManager();

    public static EmployeeDataManager getInstance() {
        return sInstance;
    }

    public void saveEmployees(List<Employee> employees) {
        EmployeeRepository.getInstance().batchInsertEmployees(employees);
    }
}
