// Stand-in for devtodev's DTDAccrualType (com.devtodev.analytics.external.analytics), which is not
// served here: how a currency was gained.
package com.devtodev.analytics.external.analytics;

public enum DTDAccrualType {
	Earned,
	Bought
}
