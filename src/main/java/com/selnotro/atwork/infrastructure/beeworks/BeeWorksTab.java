package com.selnotro.atwork.infrastructure.beeworks;

/**
 * A tab of the home as the BeeWorks config names it.
 */
public class BeeWorksTab {

    public String id;

    /**
     * Null for tabs from BeeworksManager in this build.
     */
    public String name;
}
