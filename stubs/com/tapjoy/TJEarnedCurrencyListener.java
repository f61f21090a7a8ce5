// Stand-in for Tapjoy's TJEarnedCurrencyListener (com.tapjoy), which is not served here.
package com.tapjoy;

public interface TJEarnedCurrencyListener {
	void onEarnedCurrency(String currencyName, int amount);
}
