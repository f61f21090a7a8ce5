// Stand-in for Huawei Mobile Services (HMS Core base), which is not served here: the result code
// of the availability check.
package com.huawei.hms.api;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
