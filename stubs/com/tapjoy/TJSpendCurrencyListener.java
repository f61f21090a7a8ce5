// Stand-in for Tapjoy's TJSpendCurrencyListener (com.tapjoy), which is not served here.
package com.tapjoy;

public interface TJSpendCurrencyListener {
	void onSpendCurrencyResponse(String currencyName, int balance);

	void onSpendCurrencyResponseFailure(String error);
}
