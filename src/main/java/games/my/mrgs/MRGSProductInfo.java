/*
 * Describes a purchasable product. newBuilder takes the four required values and returns a builder
 * implementation, and the optional price text, type, description and extra parameters are set on
 * that builder before build(). toJson turns any instance into a JSONObject with fixed keys. It
 * then adds extra parameters only under keys not already written.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.ProductInfo;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product information object
 */
public abstract class MRGSProductInfo {

    private static final String J_PRODUCT_ID = "productId";
    private static final String J_TYPE = "type";
    private static final String J_TITLE = "title";
    private static final String J_PRICE = "price";
    private static final String J_DESCRIPTION = "description";
    private static final String J_PRICE_MICROS = "price_amount_micros";
    private static final String J_PRICE_CURRENCY = "price_currency_code";

    public enum ProductType {
        CONS("cons"),
        NONCONS("noncons"),
        SUBS("subs");


        /**
         * toJson writes this field, not Enum.name(), so a consumable product appears as "cons"
         * rather than "CONS".
         */
        public final String name;

        ProductType(String type) {name = type;}
    }

    /**
     * Get object builder
     *
     * @param productId        The unique product id
     * @param title            The product title
     * @param priceAmountMicro The product price
     * @param currencyCode     The price currency code
     *
     * @return builder object
     */
    @NonNull
    public static Builder newBuilder(
        @NonNull String productId,
        @NonNull String title,
        long priceAmountMicro,
        @NonNull String currencyCode) {
        // The price is given in micros. For example, 990000 with currency "USD" stands for 0.99
        // USD.
        return new ProductInfo.BuilderImpl(productId, title, priceAmountMicro, currencyCode);
    }

    @NonNull
    public abstract String getProductId();

    @NonNull
    public abstract String getFormattedPrice();

    @NonNull
    public abstract String getTitle();

    @NonNull
    public abstract ProductType getType();

    @Nullable
    public abstract JSONObject getExtraParams();

    @Nullable
    public abstract String getDescription();

    @Nullable
    public abstract String getCurrency();

    @Nullable
    public abstract String getPriceMicros();

    @SuppressWarnings("unused")
    public interface Builder {
        /**
         * Set formatted price for this product
         */
        Builder setFormattedPrice(String formattedPrice);

        /**
         * Set type of this product
         */
        Builder setType(ProductType type);

        /**
         * Sets additional parameters of product
         */
        Builder setExtraParams(@Nullable JSONObject extraParams);

        /**
         * Set description of this product
         */
        Builder setDescription(String description);

        /**
         * Create new ProductInfo instance
         * @return new instance of {@link MRGSProductInfo}
         */
        MRGSProductInfo build();
    }

    /**
     * Final, so every subclass produces the same key layout.
     */
    @NonNull
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put(J_PRODUCT_ID, getProductId());
            json.put(J_TYPE, getType().name);
            json.put(J_TITLE, getTitle());
            json.put(J_PRICE, getFormattedPrice());
            // getCurrency may return null. Android's JSONObject.put with a null value removes the
            // key, so the currency key is absent rather than empty.
            json.put(J_PRICE_CURRENCY, getCurrency());

            // A null or empty description is written as "", so this key and the micros key below
            // are always present.
            json.put(J_DESCRIPTION, MRGSStringUtils.isNotEmpty(getDescription()) ? getDescription() : "");
            json.put(J_PRICE_MICROS, MRGSStringUtils.isNotEmpty(getPriceMicros()) ? getPriceMicros() : "");

            if (getExtraParams() != null) {
                Iterator<String> keys = getExtraParams().keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Extra parameters never overwrite the standard keys. With extras
                    // {"price":"x","region":"EU"}, only "region" is added. When the currency is
                    // null its key is free, so an extra "price_currency_code" would be added.
                    if (!json.has(key)) {
                        json.put(key, getExtraParams().get(key));
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException stops the remaining puts. The partly filled object is still
            // returned, never null.
            MRGSLog.d("Can't create JSON for Product Info: " + e);
        }
        return json;
    }
}
