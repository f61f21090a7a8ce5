/*
 * A style decider that always chooses light, whatever the resources hold.
 */
package games.my.mrgs.internal.utils

import android.content.res.Resources

internal object SystemBarStyleCompanionLight : (Resources) -> Boolean {

    override fun invoke(resources: Resources): Boolean = false
}
