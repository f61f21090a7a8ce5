/*
 * Immutable holder for two showcase settings read from a JSON object. Missing keys give defaults
 * rather than errors.
 */
package games.my.mrgs.internal.config;

import org.json.JSONObject;

public final class ShowcaseConfig {

    private static final String J_HIDE_HEADER = "hideHeader";

    private static final String J_IMAGE_URL = "imageUrl";

    private final boolean hideHeader;
    private final String imgUrl;

    private ShowcaseConfig(JSONObject json) {
        // Only the integer 1 hides the header; an absent key, 0 or any other number leaves it
        // shown.
        this.hideHeader = (json.optInt(J_HIDE_HEADER, 0) == 1);
        // optString gives an empty string, not null, when the key is absent.
        this.imgUrl = json.optString(J_IMAGE_URL);
    }

    static ShowcaseConfig from(JSONObject jsonObject) {
        return new ShowcaseConfig(jsonObject);
    }

    public boolean shouldHideHeader() {
        return hideHeader;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    @Override
    public String toString() {
        return "ShowcaseConfig{" +
                "hideHeader=" + hideHeader +
                " imgUrl=" + imgUrl +
                '}';
    }
}
