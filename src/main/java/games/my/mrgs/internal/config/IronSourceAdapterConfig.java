/*
 * Reads the ironsource-adapter config section; its only setting, loadWhileShow, is on only when
 * its value is exactly 1.
 */
package games.my.mrgs.internal.config;

import org.json.JSONObject;

public class IronSourceAdapterConfig {
    private static final String J_LOAD_WHILE_SHOW = "loadWhileShow";

    private final boolean isLoadWhileShow;

    private IronSourceAdapterConfig(JSONObject jsonObject) {
        // optInt yields 0 for a missing or non-numeric value, so such a value leaves the flag
        // false.
        this.isLoadWhileShow = jsonObject.optInt(J_LOAD_WHILE_SHOW) == 1;
    }

    public static IronSourceAdapterConfig from(JSONObject jsonObject) {
        return new IronSourceAdapterConfig(jsonObject);
    }

    public boolean isLoadWhileShow() {
        return isLoadWhileShow;
    }

    @Override
    public String toString() {
        return "IronSourceAdapterConfig{" +
            "isLoadWhileShow=" + isLoadWhileShow +
            '}';
    }
}
