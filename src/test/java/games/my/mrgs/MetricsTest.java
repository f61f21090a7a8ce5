package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MetricsTest {
	@Before
	public void startLibrary() {
		LibraryTestSupport.start();
	}

	@Test
	public void googlePurchaseIsCheckedAsReceiptAndCustomRevenueIsNotified() throws Exception {
		// This is the product JSON from billing. For example, price_amount_micros 1990000 is 1.99
		// USD.
		String sku = "{\"productId\":\"gems_100\",\"type\":\"inapp\",\"title\":\"Gems\",\"price\":\"$1.99\","
				+ "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}";
		String data = "{\"orderId\":\"GPA.1234\",\"productId\":\"gems_100\",\"purchaseTime\":1,\"purchaseToken\":\"tok\"}";
		MRGSMetrics.addPurchase(MRGSPurchaseEvent.google(sku, data, "sig"));
		MRGSMetrics.addPurchase(MRGSPurchaseEvent.custom(MRGSRevenue.newBuilder("tr-9", "gold", 2.5f, "EUR").build()));

		BackendServer.Received check = LibraryTestSupport.await("BankCheckReceipt", 20000);
		assertNotNull(check);
		assertTrue(check.accepted);
		assertEquals("GPA.1234", check.post.get("transactionId"));
		assertEquals("gems_100", check.post.get("product[productIdentifier]"));
		// The receipt carries the purchase signature alongside the purchase data.
		assertTrue(check.post.get("transactionReceipt").contains("sig"));

		// "payments" matches the REST route, since this request has no action name.
		BackendServer.Received notify = LibraryTestSupport.await("payments", 20000);
		assertNotNull(notify);
		assertTrue(notify.accepted);
		assertTrue(notify.path, notify.path.endsWith("/payments/notify/"));
		// The body is passed as the failure message, so a mismatch shows what was sent.
		assertTrue(notify.body, notify.body.contains("tr-9") && notify.body.contains("gold"));
	}
}
