package com.selnotro.atwork.api.sdk.app.model;

import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;

/**
 * The answer to installing or removing apps: status 0 when done.
 */
public class InstallOrRemoveAppResponseJson extends BasicResponseJSON {
}
