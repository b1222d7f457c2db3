/*
 * Stores employees keyed by user id and org code together, with positions and properties held as
 * Gson JSON text. Lookups by one id, by a list of ids or by keyword build a selection and go
 * through the shared query helper, which reads rows into new Employee objects ordered by name.
 * Writes use replace, so saving a user again in the same org overwrites the row.
 */
package com.foreverht.db.service.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.db.EncryptedDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The employees the app knows in the app database: one row per user and org.
 */
public class EmployeeRepository {

    public static final String TABLE = "employee_";

    private static final EmployeeRepository sInstance = new EmployeeRepository();

    public static EmployeeRepository getInstance() {
        return sInstance;
    }

    public static void createTable(EncryptedDatabase db) {
        // The composite primary key gives a user one row per org. senior is NOT NULL, and values
        // always writes 0 or 1 to it.
        db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT NOT NULL, org_code TEXT NOT NULL, domain_id TEXT, name TEXT,"
                + " org_name TEXT, email TEXT, senior INTEGER NOT NULL, positions TEXT, properties TEXT, PRIMARY KEY (user_id, org_code))");
    }

    public Employee queryEmployee(String userId, String orgCode) {
        List<Employee> employees = query("user_id = ? AND org_code = ?", userId, orgCode);
        return employees.isEmpty() ? null : employees.get(0);
    }

    public List<Employee> queryEmployeeList(List<String> userIds, String orgCode) {
        List<String> args = new ArrayList<>(userIds);
        args.add(orgCode);
        // The ids fill the IN placeholders first and the org code comes last, matching the order
        // of the question marks. For example, ids a and b with org o give user_id IN (?,?) AND
        // org_code = ? with the arguments a, b, o.
        return query("user_id IN (" + placeholders(userIds.size()) + ") AND org_code = ?", args.toArray(new String[0]));
    }

    /**
     * @return the ids, in their order, that have no row in the org
     */
    public List<String> queryMissingEmployeeIds(List<String> userIds, String orgCode) {
        // Stored ids go into a set, then the input is walked in order. The result keeps the
        // caller's order and lists an id twice if it was given twice.
        Set<String> stored = new HashSet<>();
        for (Employee employee : queryEmployeeList(userIds, orgCode)) {
            stored.add(employee.mUserId);
        }
        List<String> missing = new ArrayList<>();
        for (String userId : userIds) {
            if (!stored.contains(userId)) {
                missing.add(userId);
            }
        }
        return missing;
    }

    /**
     * The employees whose name or email contains the keyword, in the given orgs, or in all when
     * none are given.
     */
    public List<Employee> searchEmployees(Context context, String keyword, List<String> orgCodes) {
        // Backslash is escaped first so that the escapes added for % and _ are not doubled. For
        // example, a_b becomes %a\_b%, which matches a literal underscore.
        String like = "%" + keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        List<String> args = new ArrayList<>();
        Collections.addAll(args, like, like);
        String selection = "(name LIKE ? ESCAPE '\\' OR email LIKE ? ESCAPE '\\')";
        // Null or empty org codes leave out the org filter, so every org is searched.
        if (null != orgCodes && !orgCodes.isEmpty()) {
            selection += " AND org_code IN (" + placeholders(orgCodes.size()) + ")";
            args.addAll(orgCodes);
        }
        return query(selection, args.toArray(new String[0]));
    }

    public void insertOrUpdateEmployee(Employee employee) {
        AtworkDatabaseHelper.getInstance().getDatabase().replace(TABLE, null, values(employee));
    }

    public void batchInsertEmployees(List<Employee> employees) {
        EncryptedDatabase db = AtworkDatabaseHelper.getInstance().getDatabase();
        db.beginTransaction();
        try {
            for (Employee employee : employees) {
                // All rows are replaced in one transaction. An exception on any employee ends it
                // without success, so none of the batch is written.
                db.replace(TABLE, null, values(employee));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static ContentValues values(Employee employee) {
        ContentValues values = new ContentValues();
        values.put("user_id", employee.mUserId);
        values.put("org_code", employee.orgCode);
        values.put("domain_id", employee.mDomainId);
        values.put("name", employee.mName);
        values.put("org_name", employee.orgName);
        values.put("email", employee.email);
        values.put("senior", employee.senior ? 1 : 0);
        // The lists are stored as JSON and decoded in query with a matching TypeToken.
        values.put("positions", new Gson().toJson(employee.positions));
        values.put("properties", new Gson().toJson(employee.properties));
        return values;
    }

    private static List<Employee> query(String selection, String... args) {
        List<Employee> employees = new ArrayList<>();
        try (Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase().query(TABLE,
                new String[]{"user_id", "org_code", "domain_id", "name", "org_name", "email", "senior", "positions", "properties"},
                selection, args, null, null, "name")) {
            while (cursor.moveToNext()) {
                Employee employee = new Employee();
                employee.mUserId = cursor.getString(0);
                employee.orgCode = cursor.getString(1);
                employee.mDomainId = cursor.getString(2);
                employee.mName = cursor.getString(3);
                employee.orgName = cursor.getString(4);
                employee.email = cursor.getString(5);
                employee.senior = 1 == cursor.getInt(6);
                // The TypeToken keeps the generic element type, so Gson builds Position objects
                // rather than maps.
                employee.positions = new Gson().fromJson(cursor.getString(7), new TypeToken<List<Position>>() {
                }.getType());
                employee.properties = new Gson().fromJson(cursor.getString(8), new TypeToken<List<EmployeePropertyRecord>>() {
                }.getType());
                employees.add(employee);
            }
        }
        return employees;
    }

    private static String placeholders(int count) {
        // Builds count question marks separated by commas. For count 3, the two NUL characters
        // each become ,? after the leading ?, giving ?,?,?; count 0 gives an empty string.
        return count == 0 ? "" : "?" + new String(new char[count - 1]).replace("\0", ",?");
    }
}
