// Stand-in for the Tencent MTA stat SDK's com.tencent.wxop.stat.StatSpecifyReportedInfo, because no
// registry serves the MTA SDK. Its callers only pass it on, so it is the type alone.
package com.tencent.wxop.stat;

public class StatSpecifyReportedInfo {
}
