package com.selnotro.atwork.modules.group.fragment;

/**
 * Which field of a discussion is edited.
 */
public class ModifyFieldType {

    /**
     * Tells an editor which of the two discussion fields it changes.
     */
    public enum Field {
        NAME_MODIFY,
        DETAIL_MODIFY
    }
}
