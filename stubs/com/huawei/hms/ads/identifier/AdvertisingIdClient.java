// Stand-in for the HMS ads identifier library (OAID), which is not served here. Without HMS Core
// there is no OAID, so the lookup fails as it does on a device without HMS Core.
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("HMS Core is not available");
    }

    public static final class Info {
        private String id;
        private boolean isLimitAdTrackingEnabled;

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return isLimitAdTrackingEnabled;
        }
    }
}
