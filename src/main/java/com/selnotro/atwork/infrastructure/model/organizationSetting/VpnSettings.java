package com.selnotro.atwork.infrastructure.model.organizationSetting;

/**
 * One of an organization's VPN entries.
 */
public class VpnSettings {
}
