package com.selnotro.atwork.api.sdk.Employee.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The body of an employee search.
 */
public class SearchEmployeeRequest {

    /**
     * The org codes to search in.
     */
    @SerializedName("id_list")
    public List<String> idList;

    /**
     * Gson writes these keys as given in the annotations, and by default it leaves out a field
     * that is null, so an unset field sends no key at all.
     */
    @SerializedName("query")
    public String query;

    /**
     * Whether the org's VPN rule applies: senior employees are then left out for a caller who is
     * not senior.
     */
    @SerializedName("check_vpn")
    public Boolean checkVpn;

    @SerializedName("search_mode")
    public String searchMode;
}
