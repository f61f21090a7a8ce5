// Stand-in for the HMS opendevice library (ODID), which is not served here. Without HMS Core there
// is no ODID: the task ends at once, failed.
package com.huawei.hms.opendevice;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.api.opendevice.OdidResult;

public class OpenDeviceClient {

    public Task<OdidResult> getOdid() {
        return Task.failed(new Exception("HMS Core is not available"));
    }
}
