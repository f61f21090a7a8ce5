// Stand-in for the HMS opendevice library (ODID), which is not served here: the result of getOdid.
package com.huawei.hms.support.api.opendevice;

public class OdidResult {
    private String id;

    public String getId() {
        return id;
    }
}
