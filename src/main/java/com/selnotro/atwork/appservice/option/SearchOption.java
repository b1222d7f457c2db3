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
}
