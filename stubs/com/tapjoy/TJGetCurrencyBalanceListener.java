// Stand-in for Tapjoy's TJGetCurrencyBalanceListener (com.tapjoy), which is not served here.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
	void onGetCurrencyBalanceResponse(String currencyName, int balance);

	void onGetCurrencyBalanceResponseFailure(String error);
}
