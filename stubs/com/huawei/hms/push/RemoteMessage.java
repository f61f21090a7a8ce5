// Stand-in for Huawei HMS Push Kit's RemoteMessage (com.huawei.hms.push), which is not served
// here: the data of a message that HmsMessageService.deliver hands to the app.
package com.huawei.hms.push;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }
}
