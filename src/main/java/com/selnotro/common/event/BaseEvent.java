package com.selnotro.common.event;

/**
 * Base of the events the pages are told about.
 */
public class BaseEvent {
}
