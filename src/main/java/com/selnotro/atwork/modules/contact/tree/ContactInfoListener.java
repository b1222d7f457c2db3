package com.selnotro.atwork.modules.contact.tree;

/**
 * The page that shows a profile's rows and acts for them (asks permissions, tells the user).
 */
public abstract class ContactInfoListener extends ContactTreeFragment {
}
