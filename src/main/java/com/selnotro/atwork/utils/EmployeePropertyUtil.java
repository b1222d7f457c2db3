package com.selnotro.atwork.utils;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;

import java.util.Arrays;
import java.util.List;

/**
 * Rules of the employees' profile fields.
 */
public class EmployeePropertyUtil {

    /**
     * isBasicProperty matches these names exactly, with case.
     */
    private static final List<String> BASIC_PROPERTIES = Arrays.asList("name", "avatar", "gender", "birthday", "email", "mobile", "tel");

    /**
     * Whether the field is one of every employee's own fields rather than a custom one of the org.
     */
    public static boolean isBasicProperty(String property) {
        return BASIC_PROPERTIES.contains(property);
    }

    /**
     * The employee's record of a custom field, or null.
     */
    public static EmployeePropertyRecord getPropertyRecord(Employee employee, String property) {
        if (null != employee.properties) {
            for (EmployeePropertyRecord record : employee.properties) {
                // Unlike isBasicProperty, custom fields match ignoring case. The first match wins,
                // and a null property throws.
                if (property.equalsIgnoreCase(record.mProperty)) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * The employee's value of one of the own fields; null for one the employee does not carry.
     */
    public static Object getPropertyValue(String property, Employee employee) {
        // Only name, email, mobile and tel have a case here. Avatar, gender and birthday are basic
        // fields but still give null, as does any other name. A null property throws.
        switch (property) {
            case "name":
                return employee.mName;
            case "email":
                return employee.email;
            case "mobile":
                return employee.mobile;
            case "tel":
                return employee.tel;
            default:
                return null;
        }
    }
}
