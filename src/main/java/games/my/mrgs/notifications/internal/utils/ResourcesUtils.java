/*
 * Looks up resource ids and names by string in the application's own package. Each getter calls
 * Resources.getIdentifier with one fixed resource type and returns ID_NULL when nothing matches.
 * The reverse lookup yields null instead of throwing.
 */
package games.my.mrgs.notifications.internal.utils;

import android.content.Context;
import android.content.res.Resources;

public final class ResourcesUtils {
    private static final String TYPE_VIEW_ID = "id";
    private static final String TYPE_STRING = "string";
    private static final String TYPE_LAYOUT = "layout";
    private static final String TYPE_MIPMAP = "mipmap";
    private static final String TYPE_DRAWABLE = "drawable";

    /**
     * Resources.getIdentifier returns 0 for a missing resource, and 0 is not a valid resource id,
     * so callers compare results against this.
     */
    public static final int ID_NULL = 0;

    public static int getDrawableId(Context context, String name) {
        Resources resources = context.getResources();
        return resources.getIdentifier(name, TYPE_DRAWABLE, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        Resources resources = context.getResources();
        return resources.getIdentifier(name, TYPE_LAYOUT, context.getPackageName());
    }

    public static int getMipmapId(Context context, String name) {
        Resources resources = context.getResources();
        return resources.getIdentifier(name, TYPE_MIPMAP, context.getPackageName());
    }

    public static int getStringId(Context context, String keyName) {
        Resources resources = context.getResources();
        return resources.getIdentifier(keyName, TYPE_STRING, context.getPackageName());
    }

    public static int getViewId(Context context, String keyName) {
        Resources resources = context.getResources();
        return resources.getIdentifier(keyName, TYPE_VIEW_ID, context.getPackageName());
    }

    /**
     * Tries the drawable type first and falls back to mipmap. For example, a name present only
     * under mipmap gets 0 from the drawable lookup and then the mipmap id. If both types exist,
     * the drawable wins.
     */
    public static int getDrawableOrMipmapId(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, TYPE_DRAWABLE, context.getPackageName());
        if (id == ID_NULL) {
            id = resources.getIdentifier(name, TYPE_MIPMAP, context.getPackageName());
        }
        return id;
    }

    /**
     * Resources.getResourceEntryName throws NotFoundException for an unknown id, including
     * ID_NULL. Here that case returns null instead.
     */
    public static String getResourceEntryName(Context context, int id) {
        Resources resources = context.getResources();
        String entryName;
        try {
            entryName = resources.getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            entryName = null;
        }
        return entryName;
    }

    /**
     * The class is not meant to be instantiated, since every member is static.
     */
    private ResourcesUtils() {
    }
}
