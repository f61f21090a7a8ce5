/*
 * Runs YooMoney's tokenization for one item in a screen of its own. Tokenize packs the item into
 * extras and starts this activity. onCreate turns the extras into PaymentParameters and starts the
 * SDK's tokenization screen for a result. onActivityResult reports the outcome to yooMy and
 * finishes. The sku is read from the launching intent on every onCreate, so it is there even after
 * the activity was recreated.
 */
package com.jalrorel.game.lod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;

import ru.yoomoney.sdk.kassa.payments.Checkout;
import ru.yoomoney.sdk.kassa.payments.TokenizationResult;
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.Amount;
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentParameters;
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.SavePaymentMethod;

/**
 * The token screen: it runs YooMoney's tokenization for one item and hands the result to
 * yooMy.TokenReceived("token,method,sku"), or yooMy.TokenCanceled(sku) when there is no token.
 */
public class YMoneyTokenizeActivity extends Activity
{
	/**
	 * Lets onActivityResult tell the tokenization result apart from any other result.
	 */
	private static final int RC_TOKENIZE = 1;
	private static final String SHOP_ID = "YOUR_YOOKASSA_SHOP_ID";
	private static final String CLIENT_APPLICATION_KEY = "YOUR_YOOKASSA_CLIENT_APPLICATION_KEY";

	/**
	 * Extra keys shared by Tokenize and onCreate.
	 */
	private static final String EXTRA_SKU = "sku";
	private static final String EXTRA_NAME = "name";
	private static final String EXTRA_DESCR = "descr";
	private static final String EXTRA_PRICE = "price";
	private static final String EXTRA_SAVE = "savePaymentMethod";

	/**
	 * Set on every onCreate, including after a restart, so that onActivityResult can name the
	 * item.
	 */
	private String sku;

	/**
	 * isave: offer to save the payment method for later purchases.
	 */
	public static void Tokenize(Activity iactivity, String isku, String iname, String idescr, float iprice, boolean isave)
	{
		Intent intent = new Intent(iactivity, YMoneyTokenizeActivity.class);
		intent.putExtra(EXTRA_SKU, isku);
		intent.putExtra(EXTRA_NAME, iname);
		intent.putExtra(EXTRA_DESCR, idescr);
		intent.putExtra(EXTRA_PRICE, iprice);
		intent.putExtra(EXTRA_SAVE, isave);
		iactivity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		sku = intent.getStringExtra(EXTRA_SKU);
		// A screen made again after a restart is already waiting for the tokenization's answer.
		if(savedInstanceState != null)return;

		// Float.toString gives the float's shortest decimal, so 99.9f becomes 99.9 and not the
		// binary 99.90000152587890625. setScale then gives two places with HALF_UP; for example,
		// 149.5f becomes 149.50 RUB. A missing price becomes 0.00.
		Amount amount = new Amount(new BigDecimal(Float.toString(intent.getFloatExtra(EXTRA_PRICE, 0))).setScale(2, RoundingMode.HALF_UP), Currency.getInstance("RUB"));
		// The boolean extra picks SavePaymentMethod.ON or OFF.
		PaymentParameters params = new PaymentParameters(amount, intent.getStringExtra(EXTRA_NAME), intent.getStringExtra(EXTRA_DESCR),
				CLIENT_APPLICATION_KEY, SHOP_ID, intent.getBooleanExtra(EXTRA_SAVE, false) ? SavePaymentMethod.ON : SavePaymentMethod.OFF);
		startActivityForResult(Checkout.createTokenizeIntent(this, params), RC_TOKENIZE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode != RC_TOKENIZE)return;
		// Only RESULT_OK carries a token. Any other code, for example the user backing out, goes
		// to TokenCanceled.
		TokenizationResult result = resultCode == RESULT_OK ? Checkout.createTokenizationResult(data) : null;
		// For example, token "t1", a bank card and sku "gems" give "t1,BANK_CARD,gems".
		if(result != null)yooMy.TokenReceived(result.getPaymentToken() + "," + result.getPaymentMethodType().name() + "," + sku);
		else yooMy.TokenCanceled(sku);
		// Finishes in both cases, so the empty screen does not stay on top of the game.
		finish();
	}
}
