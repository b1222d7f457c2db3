// Stand-in for the Tencent MTA stat SDK's event-type enum, because no registry serves the MTA SDK.
// It has the one type its callers name.
package com.tencent.wxop.stat.a;

public enum EventType {
    CUSTOM
}
