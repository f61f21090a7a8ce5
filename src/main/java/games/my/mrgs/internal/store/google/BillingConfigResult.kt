/*
 * Pairs a billing response with its config, which may be null.
 */
package games.my.mrgs.internal.store.google

internal class BillingConfigResult(val result: BillingResult, val config: BillingConfig?)
