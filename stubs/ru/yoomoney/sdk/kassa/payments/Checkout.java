// Stand-in for the YooMoney payment tokenization SDK's entry point
// (ru.yoomoney.sdk.kassa.payments.Checkout), which is not served here. Its token screen
// (ui.TokenizeActivity) asks for nothing and answers cancelled, unless a test's own call to
// setTestToken gave it a token to answer with.
package ru.yoomoney.sdk.kassa.payments;

import android.content.Context;
import android.content.Intent;

import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType;
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentParameters;
import ru.yoomoney.sdk.kassa.payments.ui.TokenizeActivity;

public final class Checkout {
	public static final String EXTRA_PAYMENT_PARAMETERS = "ru.yoomoney.sdk.kassa.payments.extra.PAYMENT_PARAMETERS";
	public static final String EXTRA_PAYMENT_TOKEN = "ru.yoomoney.sdk.kassa.payments.extra.PAYMENT_TOKEN";
	public static final String EXTRA_PAYMENT_METHOD_TYPE = "ru.yoomoney.sdk.kassa.payments.extra.PAYMENT_METHOD_TYPE";

	private static String testToken;
	private static PaymentMethodType testMethod;

	private Checkout() {
	}

	public static Intent createTokenizeIntent(Context context, PaymentParameters paymentParameters) {
		return new Intent(context, TokenizeActivity.class).putExtra(EXTRA_PAYMENT_PARAMETERS, paymentParameters);
	}

	/**
	 * Reads the answer of the token screen; null when it holds no token.
	 */
	public static TokenizationResult createTokenizationResult(Intent data) {
		String token = data == null ? null : data.getStringExtra(EXTRA_PAYMENT_TOKEN);
		if (token == null) {
			return null;
		}
		return new TokenizationResult(token, (PaymentMethodType) data.getSerializableExtra(EXTRA_PAYMENT_METHOD_TYPE));
	}

	/**
	 * For tests: the token screen answers the next request with this token and method.
	 */
	public static synchronized void setTestToken(String token, PaymentMethodType method) {
		testToken = token;
		testMethod = method;
	}

	/**
	 * The answer the token screen gives now: the test's token, once, or null for cancelled.
	 */
	public static synchronized Intent takeAnswer() {
		if (testToken == null) {
			return null;
		}
		Intent answer = new Intent().putExtra(EXTRA_PAYMENT_TOKEN, testToken).putExtra(EXTRA_PAYMENT_METHOD_TYPE, testMethod);
		testToken = null;
		testMethod = null;
		return answer;
	}
}
