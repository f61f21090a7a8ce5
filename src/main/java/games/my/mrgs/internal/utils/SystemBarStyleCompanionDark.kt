/*
 * A style decider that always chooses dark, ignoring the resources.
 */
package games.my.mrgs.internal.utils

import android.content.res.Resources

internal object SystemBarStyleCompanionDark : (Resources) -> Boolean {

    override fun invoke(resources: Resources): Boolean = true
}
