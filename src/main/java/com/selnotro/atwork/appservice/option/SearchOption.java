package com.selnotro.atwork.appservice.option;

/**
 * How a contact search runs.
 */
public class SearchOption {

    /**
     * Which fields the keyword is matched against on the server: "name" for the name alone; null
     * for the name and the email.
     */
    public String mSearchMode;

    /**
     * Whether the results are offered for picking: then employees the signed-in user may not pick
     * are left out.
     */
    public boolean mSelectable;

    /**
     * Whether senior employees are left out; null leaves it to the organization's rules.
     */
    public Boolean mFilterSenior;

    /**
     * Whether the signed-in user may be among the results.
     */
    public boolean mIncludeSelf = true;

    /**
     * The organization searched in; null for all the user's organizations.
     */
    public String mOrgCode;

    /**
     * Defaults: not selectable, senior filter left to the organization, self included, all
     * organizations, name and email matched.
     */
    public static SearchOption create() {
        return new SearchOption();
    }

    public SearchOption setSelectable(boolean selectable) {
        mSelectable = selectable;
        return this;
    }

    /**
     * Null lets the organization's rules decide; filter_senior is then not sent.
     */
    public SearchOption setFilterSenior(Boolean filterSenior) {
        mFilterSenior = filterSenior;
        return this;
    }

    public SearchOption setIncludeSelf(boolean includeSelf) {
        mIncludeSelf = includeSelf;
        return this;
    }

    public SearchOption setOrgCode(String orgCode) {
        mOrgCode = orgCode;
        return this;
    }
}
