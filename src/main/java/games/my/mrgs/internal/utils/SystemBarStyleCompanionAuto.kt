/*
 * Chooses dark system bar styling from the current configuration, returning true only when the
 * night-mode bits of uiMode mean night.
 */
package games.my.mrgs.internal.utils

import android.content.res.Configuration
import android.content.res.Resources

internal object SystemBarStyleCompanionAuto : (Resources) -> Boolean {

    override fun invoke(resources: Resources): Boolean {
        return resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }
}
