/*
 * Describes a purchase recorded by the app itself rather than a store. newBuilder takes the four
 * required values (transaction id, product id, price and currency) and returns
 * RevenueImpl.BuilderImpl, where title and description can be added before build.
 */
package games.my.mrgs;

import games.my.mrgs.internal.RevenueImpl;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MRGSRevenue {
    public static Builder newBuilder(String transactionId, String productId, float price, String priceCurrency) {
        return new RevenueImpl.BuilderImpl(transactionId, productId, price, priceCurrency);
    }


    public abstract String getTransactionId();

    public abstract String getProductId();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract float getPrice();

    public abstract String getPriceCurrency();

    public abstract JSONObject toJson() throws JSONException;


    public interface Builder {
        Builder setTitle(String title);

        Builder setDescription(String description);

        MRGSRevenue build();
    }
}
