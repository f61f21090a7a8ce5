// Stand-in for the YooMoney payment tokenization SDK's token screen, which is not served here. It
// shows nothing: it ends at once with RESULT_CANCELED, or with RESULT_OK and the token that a
// test set through Checkout.setTestToken.
package ru.yoomoney.sdk.kassa.payments.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ru.yoomoney.sdk.kassa.payments.Checkout;

public class TokenizeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent answer = Checkout.takeAnswer();
		setResult(answer == null ? RESULT_CANCELED : RESULT_OK, answer);
		finish();
	}
}
