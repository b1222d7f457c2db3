/*
 * Looks up employees and organisations through an in-memory cache, the local database and the
 * network, and decides whether the login user may chat with a given employee. Most public methods
 * either run synchronously on the caller's thread or wrap the same work in an AsyncTask on
 * VisitExecutor. In that case the lookup runs in doInBackground and the callback is called from
 * onPostExecute on the main thread. The talk check chains isTalkUnrestricted, getLocalTalkStatus,
 * the relationship store and a remote permission query, stopping at the first answer. The class
 * keeps no mutable state of its own beyond the singleton; data lives in the caches, repositories
 * and managers it calls.
 */
package com.selnotro.atwork.appservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.foreverht.cache.EmployeeCache;
import com.foreverht.db.service.repository.EmployeeRepository;
import com.foreverht.db.service.repository.OrganizationRepository;
import com.foreverht.db.service.repository.RelationshipRepository;
import com.foreverht.threads.VisitExecutor;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.Employee.EmployeeAsyncNetService;
import com.selnotro.atwork.api.sdk.Employee.EmployeeSyncNetService;
import com.selnotro.atwork.api.sdk.Employee.model.SearchEmployeeRequest;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryEmployeeListResponse;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryEmployeeResponseJson;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryOrgAndEmpListResponse;
import com.selnotro.atwork.api.sdk.NetWorkFailListener;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ErrorHandleUtil;
import com.selnotro.atwork.appservice.model.QueryResult;
import com.selnotro.atwork.appservice.model.TalkStatus;
import com.selnotro.atwork.appservice.option.SearchOption;
import com.selnotro.atwork.biz.manager.EmployeeDataManager;
import com.selnotro.atwork.biz.manager.OrganizationDataManager;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.EmployeeProperty;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatLinkMessage;
import com.selnotro.atwork.infrastructure.utils.ArrayUtil;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.modules.contact.data.ContactDataManager;
import com.selnotro.atwork.modules.contact.util.ContactSearchHelper;
import com.selnotro.atwork.utils.EmployeePropertyUtil;
import com.selnotro.atwork.utils.ErrorHandler;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeSearchManager {

    /**
     * Eagerly created singleton; the private constructor keeps it the only instance.
     */
    private static EmployeeSearchManager instance = new EmployeeSearchManager();
    private static final String TAG = "EmployeeSearchManager";

    private EmployeeSearchManager() {
    }

    public static EmployeeSearchManager getInstance() {
        return instance;
    }

    /**
     * Both methods run on the main thread. onChecking fires only when the check goes past
     * isTalkUnrestricted, and onResult fires once with the final status.
     */
    public interface EmployeeCheckCallback {
        void onResult(TalkStatus status);
        void onChecking();
    }

    /**
     * Decides off the main thread whether the login user may start a chat with employee. Example:
     * with VPN off for employee.orgCode the answer is CAN_TALK at once. For a senior employee
     * under VPN, onChecking fires first, then come the local rules and the relationship store, and
     * a network query only if remote checks are enabled.
     */
    @SuppressLint("StaticFieldLeak")
    public void checkCanTalkAsync(final Context context, @NonNull final Employee employee, final EmployeeCheckCallback callback) {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected TalkStatus doInBackground(Object[] params) {
                return resolveTalkStatus((Void[])params);
            }

            @Override
            protected void onPostExecute(Object result) {
                notifyResult((TalkStatus) result);
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                notifyChecking((Void[])values);
            }

            protected TalkStatus resolveTalkStatus(final Void... params) {
                TalkStatus localStatus = null;
                if(isTalkUnrestricted(context, employee)) {
                    localStatus = TalkStatus.CAN_TALK;
                } else {
                    // publishProgress lets the UI show a checking state, because the local check
                    // can block on getEmployee, which may reach the database or network.
                    publishProgress(new Void[0]);
                    localStatus = getLocalTalkStatus(context, employee);
                }
                // Null means no local rule decided; a NETWORK_FAILED from the local check is
                // returned as it is, without trying the relationship store.
                if(localStatus != null) {
                    return localStatus;
                }
                if(RelationshipRepository.getInstance().hasRelationship(employee.mUserId)) {
                    return TalkStatus.CAN_TALK;
                } else if(!AppState.instance.isRemoteCheckEnabled()) {
                    return TalkStatus.CANNOT_TALK;
                }

                return queryRemoteTalkPermission(context, employee);
            }

            protected void notifyChecking(Void... values) {
                callback.onChecking();
            }

            protected void notifyResult(TalkStatus status) {
                callback.onResult(status);
            }
        };
        asyncTask.executeOnExecutor(VisitExecutor.getExecutor(), new Void[0]);
    }

    @NonNull
    private TalkStatus queryRemoteTalkPermission(Context context, @NonNull Employee employee) {
        Boolean forbidden = com.selnotro.atwork.modules.chat.permission.ChatPermissionService.isTalkForbidden(context, employee.mUserId, employee.mDomainId);
        if(forbidden == null) {
            return TalkStatus.NETWORK_FAILED;
        }
        return forbidden ? TalkStatus.CANNOT_TALK : TalkStatus.CAN_TALK;
    }

    @Nullable
    public TalkStatus getLocalTalkStatus(Context context, @NonNull Employee employee) {
        TalkStatus status = null;
        if(UserApiHelper.getInstance().isFriend(employee.mUserId)) {
            status = TalkStatus.CAN_TALK;
        } else if(ContactDataManager.getContactMap().containsKey(employee.mUserId)) {
            status = TalkStatus.CAN_TALK;
        } else {
            String loginUserId = AppSessionManager.getInstance().getLoginUserId(context);
            Employee currentUser = EmployeeSearchManager.getInstance().getEmployee(context, loginUserId, employee.orgCode);
            if(currentUser == null) {
                status = TalkStatus.NETWORK_FAILED;
            } else if(currentUser.senior) {
                status = TalkStatus.CAN_TALK;
            } else {
                String[] vpnLevels = OrganizationSettingsManager.getInstance().getVpnAddresses(context, employee.orgCode);
                // With no VPN levels configured, status stays null.
                if(!ArrayUtil.isEmpty(vpnLevels)) {
                    boolean pathMatched = hasPathWithinLevels(employee,currentUser, vpnLevels);
                    if(pathMatched) {
                        status = TalkStatus.CAN_TALK;
                    }
                }
            }
        }
        return status;
    }

    /**
     * Restriction applies only when VPN is enabled for the employee's org and the employee is
     * senior; every other combination returns true.
     */
    private boolean isTalkUnrestricted(Context context, @NonNull Employee employee) {
        boolean result = false;
        if(!OrganizationSettingsManager.getInstance().isVpnEnabled(context, employee.orgCode)) {
            result = true;
        } else if(!employee.senior){
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Tries every pair of target and otherUser positions against every level and returns true on
     * the first match; empty position lists give false. Because target's path is path_A, a
     * positive level matches when the target sits at most that many segments below otherUser. Each
     * level string must parse as an int, or Integer.valueOf throws NumberFormatException.
     */
    private boolean hasPathWithinLevels(Employee target, Employee otherUser, String[] vpnLevels) {
        for(Position targetPosition : target.positions) {
            for(Position position : otherUser.positions) {
                for(String levelStr : vpnLevels) {
                    boolean match = isPathWithinRange(targetPosition.path, position.path, Integer.valueOf(levelStr));
                    if(match) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Level 0 requires identical paths. A positive level needs path_A to extend path_B by at most
     * level "/" segments. A negative level needs the reverse. Example: "a/b/c" against "a" splits
     * into 3 and 1 parts, a depth of 2. Level 2 matches, level 1 does not, and level -2 does not
     * because "a" does not start with "a/b/c/". "a/bc" is not below "a/b".
     */
    private boolean isPathWithinRange(String path_A, String path_B, int level) {
        boolean isWithinRange = false;
        if(level == 0) {
            isWithinRange = path_A.equals(path_B);
        } else if(path_A.equals(path_B)) {
        } else {
            // level 为负时交换两条路径再比较
            if(level <= 0) {
                String temp = path_A;
                path_A = path_B;
                path_B = temp;
            }
            if(path_A.startsWith(path_B + "/")) {
                int levelA = path_A.split("/").length;
                int levelB = path_B.split("/").length;
                // abs is needed because a negative level has already swapped the paths. Example: A
                // "a", B "a/b", level -1 swaps to A "a/b", B "a"; the depth is 2 - 1 = 1, and 1 >=
                // 1 matches.
                if(Math.abs(level) >= levelA - levelB) {
                    isWithinRange = true;
                }
            }
        }
        return isWithinRange;
    }

    /**
     * Serves cache hits first and fetches all the misses in one repository query. The result
     * therefore lists cached employees before database ones and need not follow the order of
     * userIds, which must be non-null.
     */
    public List<Employee> getEmployeesByIds(List<String> userIds, String domainId) {
        List<Employee> result = new ArrayList<>();
        List<String> dbQueryEmployeeIds = new ArrayList<>();
        for (String userId : userIds) {
            Employee e = EmployeeCache.getInstance().getEmployeeCache(userId, domainId);
            if(e != null) {
                result.add(e);
            } else {
                dbQueryEmployeeIds.add(userId);
            }
        }
        if(!CollectionUtil.isEmpty(dbQueryEmployeeIds)) {
            result.addAll(EmployeeRepository.getInstance().queryEmployeeList(dbQueryEmployeeIds, domainId));
        }
        return result;
    }

    public interface OrgEmployeeCallback {
        void onLoaded(List<Organization> organizations, List<Employee> employees);
        void onError();
    }

    /**
     * Fetches every organisation with its paired employee over the network in the background, then
     * saves and reports the data in onPostExecute, so the database writes below run on the main
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    public void syncOrgAndEmployeesAsync(Context context, String domainId, final OrgEmployeeCallback callback) {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected HttpResult doInBackground(Object[] params) {
                return fetchOrgAndEmployees((Void[])params);
            }

            @Override
            protected void onPostExecute(Object result) {
                handleOrgAndEmployeesResult((HttpResult)result);
            }

            protected HttpResult fetchOrgAndEmployees(final Void... params) {
                return EmployeeSyncNetService.getInstance().queryOrgAndEmployees(context, domainId);
            }

            protected void handleOrgAndEmployeesResult(HttpResult result) {
                // A successful request whose response is of another type is treated as a failure
                // as well.
                if (!result.isRequestSuccess() || !(result.resultResponse instanceof QueryOrgAndEmpListResponse)) {
                    callback.onError();
                } else {

                    QueryOrgAndEmpListResponse response = ((QueryOrgAndEmpListResponse) result.resultResponse);
                    final List<Organization> updateOrgList = new ArrayList<>();
                    final List<Employee> updateEmployeeList = new ArrayList<>();

                    if (!CollectionUtil.isEmpty(response.orgAndEmpList)) {
                        for (QueryOrgAndEmpListResponse.OrgAndEmployee orgAndEm : response.orgAndEmpList) {
                            updateOrgList.add(orgAndEm.organization);
                            // Each employee is stamped with its paired organisation's name and
                            // code before it is saved.
                            orgAndEm.employee.setOrgInfo(orgAndEm.organization.mName, orgAndEm.organization.mOrgCode);
                            updateEmployeeList.add(orgAndEm.employee);
                        }
                        OrganizationDataManager.getInstance().saveOrganizations(updateOrgList);
                        EmployeeDataManager.getInstance().saveEmployees(updateEmployeeList);


                        // Relationships are rebuilt from the fetched organisations and stored
                        // under domainId, with 0 passed to both calls.
                        List<OrgRelationship> orgRelationships = OrgRelationship.createRelationships(domainId, 0, updateOrgList);
                        OrganizationDataManager.getInstance().saveOrgRelationships(domainId, 0, orgRelationships);

                        // The domain's org codes are updated only when the login user belongs to
                        // domainId.
                        if (User.isLoginInOrg(context, domainId)) {
                            DomainManager.getInstance().updateOrgs(OrgRelationship.getOrgCodes(orgRelationships));
                        }
                    }
                    // When the response carries no pairs, nothing is saved and the callback gets
                    // two empty lists.
                    callback.onLoaded(updateOrgList, updateEmployeeList);
                }
            }
        };
        asyncTask.executeOnExecutor(VisitExecutor.getExecutor(), new Void[0]);

    }

    /**
     * Builds the JSON body for changing one property. A basic property becomes a single key set to
     * result. A custom property is merged into the employee's full property list, which is
     * serialized under "properties".
     */
    public String buildPropertyUpdateJson(Employee employee, EmployeeProperty employeeProperty, String result) {
        JSONObject saveInfoJson = new JSONObject();
        try {
            //基础字段
            if (EmployeePropertyUtil.isBasicProperty(employeeProperty.mProperty)) {
                saveInfoJson.put(employeeProperty.mProperty, result);
            } else {
                //自定义字段
                boolean hasProperties = false;
                List<EmployeePropertyRecord> records = new ArrayList<>();

                if (!CollectionUtil.isEmpty(employee.properties)) {
                    // records holds the same EmployeePropertyRecord objects as
                    // employee.properties, so the update below also changes the employee's own
                    // record.
                    records.addAll(employee.properties);
                    for (EmployeePropertyRecord propertyRecord : records) {
                        if (propertyRecord == null) {
                            continue;
                        }
                        // Property names match case-insensitively, and only the first match is
                        // updated; null entries are skipped here but still serialized.
                        if (employeeProperty.mProperty.equalsIgnoreCase(propertyRecord.mProperty)) {
                            propertyRecord.mValues = new String[]{result};
                            propertyRecord.mValue = result;
                            hasProperties = true;
                            break;
                        }
                    }
                }
                if (!hasProperties) {
                    // The new record carries only the id, taken from employeeProperty.mId, and the
                    // value; mProperty is left unset.
                    EmployeePropertyRecord propertyRecord = new EmployeePropertyRecord();
                    propertyRecord.mPropertyId = String.valueOf(employeeProperty.mId);
                    propertyRecord.mValues = new String[]{result};
                    propertyRecord.mValue = result;
                    records.add(propertyRecord);
                }

                // Gson serializes the whole list, so properties that did not change are sent again
                // as well.
                String resultStr = new Gson().toJson(records);
                saveInfoJson.put("properties", new JSONArray(resultStr));
            }
        } catch (JSONException e) {
            // On a JSONException the partly built object is still returned, at worst "{}".
            e.printStackTrace();
        }
        return saveInfoJson.toString();
    }

    /**
     * Single-org overload that wraps orgCode in a one-element list.
     */
    public void queryEmployeeListAsync(final Context context, final String orgCode, final String searchId, String query, @NonNull SearchOption searchOption, EmployeeSearchCallback callback) {
        List<String> orgCodes = new ArrayList<>();
        orgCodes.add(orgCode);
        queryEmployeeListAsync(context, orgCodes, searchId, query, searchOption, callback);
    }

    /**
     * Passes an empty list so the search falls back to searchOption.mOrgCode or the login user's
     * orgs.
     */
    public void queryEmployeeListAsync(final Context context, final String searchId, String query, @NonNull SearchOption searchOption, EmployeeSearchCallback callback) {
        queryEmployeeListAsync(context, new ArrayList<>(), searchId, query, searchOption, callback);
    }

    /**
     * Runs a server-side employee search in the background and passes the resulting list to
     * callback on the main thread; failures go through ErrorHandleUtil.
     */
    @SuppressLint("StaticFieldLeak")
    public void queryEmployeeListAsync(final Context context, final List<String> orgCodes, final String searchId, final String query,  @NonNull final SearchOption searchOption, final EmployeeSearchCallback callback) {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected HttpResult doInBackground(Object[] params) {
                return searchEmployees((Void[])params);
            }

            @Override
            protected void onPostExecute(Object result) {
                handleSearchResult((HttpResult)result);
            }

            protected HttpResult searchEmployees(final Void... params) {
                List<String> queryOrgCodes = new ArrayList<>();
                // With no org codes given, the search uses searchOption.mOrgCode if set, else
                // every org the login user belongs to.
                if (CollectionUtil.isEmpty(orgCodes)) {
                    List<String> defaultOrgCodes = StringUtil.isEmpty(searchOption.mOrgCode) ? OrganizationRepository.getInstance().queryLoginOrgCodes(context)
                            : Collections.singletonList(searchOption.mOrgCode);
                    queryOrgCodes.addAll(defaultOrgCodes);
                } else {
                    queryOrgCodes.addAll(orgCodes);
                }


                String orgCode = null;
                // The VPN decision needs one org. Exactly one code uses that code; two or more, or
                // none, fall back to the current org.
                if (1 == queryOrgCodes.size()) {
                    orgCode = queryOrgCodes.get(0);
                } else {
                    orgCode = OrganizationSettingsHelper.getInstance().getCurrentOrgCode(context);
                }

                Boolean hasCheckVpn = ContactSearchHelper.needCheckVpn(context, searchOption, orgCode);
                // Without a VPN decision no request is sent, and an HttpResult with no result text
                // goes to handleSearchResult instead.
                if(hasCheckVpn == null) {
                    return HttpResult.newInstance().setResultText(null);
                }


                SearchEmployeeRequest model = new SearchEmployeeRequest();
                model.idList = queryOrgCodes;
                model.query = query;
                model.checkVpn = hasCheckVpn;
                model.searchMode = searchOption.mSearchMode;

                return EmployeeSyncNetService.getInstance().searchEmployees(context, model);
            }

            protected void handleSearchResult(HttpResult result) {
                if (result.isRequestSuccess()) {
                    // On success resultResponse is assumed to be a QueryEmployeeListResponse.
                    QueryEmployeeListResponse response = (QueryEmployeeListResponse) result.resultResponse;

                    // Online status is recorded before the list is filtered, so the login user's
                    // own status is updated even when removed.
                    updateOnlineStatus(response);
                    if (!searchOption.mIncludeSelf && null != response.employeeList) {
                        // Unless mIncludeSelf is set, the login user is dropped from the results.
                        response.employeeList.removeIf(employee -> User.isCurrentUser(context, employee.mUserId));
                    }

                    callback.onEmployeesLoaded(searchId, response.employeeList);
                } else {
                    ErrorHandleUtil.handleError(result, callback);
                }
            }
        };
        asyncTask.executeOnExecutor(VisitExecutor.getExecutor(), new Void[0]);
    }


    /**
     * Copies each returned employee's online flag into UserInfoManager; a null or empty list does
     * nothing.
     */
    private void updateOnlineStatus(QueryEmployeeListResponse response) {
        if (!CollectionUtil.isEmpty(response.employeeList)) {
            for (Employee employee : response.employeeList) {
                UserInfoManager.getInstance().setOnlineStatus(employee.mUserId, employee.isOnline());
            }
        }
    }

    /**
     * Single-org overload of the database search.
     */
    public void queryEmployeesFromDbAsync(Context context, String orgCode, String searchId, String query, EmployeeSearchListener listener) {
        List<String> orgCodes = new ArrayList<>();
        orgCodes.add(orgCode);
        queryEmployeesFromDbListAsync(context, orgCodes, searchId, query, listener);
    }

    /**
     * Passes an empty org list to the repository search.
     */
    public void queryEmployeesFromDbAsync(Context context, String searchId, String query, EmployeeSearchListener listener) {
        queryEmployeesFromDbListAsync(context, new ArrayList<>(), searchId, query, listener);
    }

    /**
     * Searches only the local database in the background. The listener gets the list on the main
     * thread, and there is no error path.
     */
    public void queryEmployeesFromDbListAsync(final Context context, final List<String> orgCodes, final String searchId, String query, final EmployeeSearchListener listener) {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return queryFromDb((Void[])params);
            }

            @Override
            protected void onPostExecute(Object result) {
                notifyEmployees((List<Employee>)result);
            }

            protected List<Employee> queryFromDb(final Void... params) {
                return EmployeeRepository.getInstance().searchEmployees(context, query, orgCodes);
            }

            protected void notifyEmployees(List<Employee> employees) {
                listener.onEmployeesByOrgLoaded(searchId, employees);
            }
        };
        asyncTask.executeOnExecutor(VisitExecutor.getExecutor(), new Void[0]);
    }

    public interface EmployeeSearchListener {
        void onEmployeesByOrgLoaded(String searchId, List<Employee> employees);
    }

    /**
     * Errors arrive through the NetWorkFailListener methods, called by ErrorHandleUtil.
     */
    public interface EmployeeSearchCallback extends NetWorkFailListener {
        void onEmployeesLoaded(String searchId, List<Employee> employees);
    }

    /**
     * Looks in cache, then the database, then the network. When no employee is found, the
     * listener gets the network request's error.
     */
    public void loadEmployeeAsync(Context context, String userId, String domainId, EmployeeAsyncNetService.QueryEmployeeListener callback) {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected QueryResult<Employee> doInBackground(Object[] params) {
                return findEmployee((Void[])params);
            }

            @Override
            protected void onPostExecute(Object result) {
                handleEmployeeResult((QueryResult<Employee>)result);
            }

            protected QueryResult<Employee> findEmployee(final Void... params) {
                return findEmployeeResult(context, userId, domainId);
            }

            protected void handleEmployeeResult(QueryResult<Employee> employeeResult) {
                // findEmployeeResult never returns null, so employeeResult.httpResult is set
                // whenever no local employee was found.
                Employee employee = extractEmployee(employeeResult);

                if (employee != null) {
                    callback.onSuccess(employee);
                } else {
                    ErrorHandleUtil.handleError(employeeResult.httpResult, callback);
                }
            }
        };
        asyncTask.executeOnExecutor(VisitExecutor.getExecutor(), new Void[0]);
    }

    /**
     * Runs the full cache, database and network lookup synchronously on the caller's thread.
     */
    @Nullable
    public Employee getEmployee(Context context, String userId, String domainId) {
        QueryResult<Employee> employeeResult = findEmployeeResult(context, userId, domainId);
        return extractEmployee(employeeResult);
    }

    @Nullable
    public Employee extractEmployee(final QueryResult<Employee> employeeResult) {
        if(employeeResult == null) {
            return null;
        }
        if (employeeResult.localResult != null) {
            return employeeResult.localResult;
        } else if (employeeResult.httpResult != null && employeeResult.httpResult.isRequestSuccess()) {
            QueryEmployeeResponseJson employeeResponseJson = (QueryEmployeeResponseJson) employeeResult.httpResult.resultResponse;
            return employeeResponseJson.employee;
        }
        return null;
    }

    /**
     * Looks in the cache first, then the database, then the network. A network result is saved to
     * the repository but returned only inside httpResult, so callers read it through
     * extractEmployee.
     */
    public QueryResult<Employee> findEmployeeResult(Context context, String userId, String domainId) {
        QueryResult<Employee> result = new QueryResult<>();
        Employee employee = EmployeeCache.getInstance().getEmployeeCache(userId, domainId);
        // A cached employee without an email counts as incomplete and is replaced by the database
        // row. If the database has none, the lookup goes to the network even though the cache held
        // a partial entry.
        if (employee == null || TextUtils.isEmpty(employee.email)) {
            employee = EmployeeRepository.getInstance().queryEmployee(userId, domainId);
        }

        if (employee == null) {
            HttpResult employeeResult = EmployeeSyncNetService.getInstance().queryEmployee(context, domainId, userId);
            if (employeeResult.isRequestSuccess()) {
                QueryEmployeeResponseJson employeeResponseJson = (QueryEmployeeResponseJson) employeeResult.resultResponse;

                final Employee fetchedEmployee = employeeResponseJson.employee;
                if (fetchedEmployee != null) {
                    // Saving the fetched employee lets the next lookup succeed from the database
                    // without a request.
                    EmployeeRepository.getInstance().insertOrUpdateEmployee(fetchedEmployee);
                }
            }
            result.httpResult = employeeResult;
        } else {
            // localResult and httpResult are never both set.
            result.localResult = employee;
        }

        return result;
    }

    /**
     * Shows the invite text for an org invite link. The inviter name prefers the invite's own
     * inviter name over linkMessage.mMyName. With no name at all, the description is shown
     * instead, and if that is empty too the TextView keeps its current text.
     */
    public void showInviteMessage(ChatLinkMessage linkMessage, TextView textView) {
        String inviterName = "";
        if (!StringUtil.isEmpty(linkMessage.getInviteContent().mOrgInviterName)) {
            inviterName = linkMessage.getInviteContent().mOrgInviterName;
        } else {
            inviterName = linkMessage.mMyName;
        }

        if (!StringUtil.isEmpty(inviterName)) {
            String orgOwner = linkMessage.getInviteContent().mOrgOwner;
            String orgName = linkMessage.getInviteContent().mOrgName;
            String senderId = linkMessage.from;
            String inviteText = buildInviteText(textView.getContext(), orgOwner, orgName, senderId, inviterName);
            textView.setText(inviteText);
        } else {
            if (!StringUtil.isEmpty(linkMessage.getInviteContent().mDescription)) {
                textView.setText(linkMessage.getInviteContent().mDescription);
            }
        }
    }

    /**
     * 需要查询的人员信息
     * @param context 上下文
     * @param employeeIds 成员ids
     * @param domainId 域id
     */
    public void syncEmployeesInBatches(Context context, List<String> employeeIds, String domainId) {
        /**
         * 1.查下本地有没有
         * 2.减少查询范围
         */
        List<String> missingEmployeeIds = EmployeeRepository.getInstance().queryMissingEmployeeIds(employeeIds, domainId);

        // Only ids the repository reports as missing are fetched, so an empty result sends no
        // request at all.
        if (CollectionUtil.isEmpty(missingEmployeeIds)) {
            return;
        }

        // Fetches in batches of 100. Example: 250 missing ids give a value of 2, so the loop runs
        // three times over [0,100), [100,200) and [200,250); 200 give 1, two batches.
        int lastBatch = (missingEmployeeIds.size() - 1) / 100;

        for (int i = 0; i <= lastBatch; i++) {


            int fromIndex = i * 100;
            int toIndex = (i + 1) * 100;

            if (toIndex > missingEmployeeIds.size()) {
                toIndex = missingEmployeeIds.size();
            }


            // This is a view of missingEmployeeIds, so that list must not change during the loop.
            List<String> batchIds = missingEmployeeIds.subList(fromIndex, toIndex);

            // Each batch is a blocking request, so the whole method must run off the main thread.
            HttpResult employeesResult = EmployeeSyncNetService.getInstance().queryEmployeeList(context, batchIds, domainId);

            // A failed batch is not retried and does not stop later batches.
            if (employeesResult.isRequestSuccess()) {
                //批量获取的人员信息
                List<Employee> employees = ((QueryEmployeeListResponse)employeesResult.resultResponse).employeeList;


                if (!CollectionUtil.isEmpty(employees)) {
                    EmployeeRepository.getInstance().batchInsertEmployees(employees);
                }

            } else if (employeesResult.resultResponse != null) {
                // The error is reported only when the failed result carries a response with a
                // status and message.
                ErrorHandler.handleError(employeesResult.resultResponse.status, employeesResult.resultResponse.message);
            }
        }



    }





    /**
     * Formats the invite with inviterName, the app name and orgName as string arguments.
     */
    public String buildInviteText(Context context, String orgOwner, String orgName, String senderId, String inviterName) {
        // senderId must be non-null. A match with the org owner selects the owner wording.
        if (senderId.equals(orgOwner)) {
            return context.getString(R.string.org_owner_invite, inviterName, context.getString(R.string.app_name), orgName);
        } else {
            return context.getString(R.string.org_invite, inviterName, context.getString(R.string.app_name), orgName);
        }
    }
}
