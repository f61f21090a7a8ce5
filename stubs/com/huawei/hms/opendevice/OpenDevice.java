// Stand-in for the HMS opendevice library (ODID), which is not served here.
package com.huawei.hms.opendevice;

import android.content.Context;

public class OpenDevice {

    public static OpenDeviceClient getOpenDeviceClient(Context context) {
        return new OpenDeviceClient();
    }
}
