package com.selnotro.atwork.infrastructure.model;

/**
 * An entry of the app's contact lists (search results, selection lists). Its members come with
 * the list screens.
 */
public interface ShowListItem {
}
