/*
 * Builds the nested maps that describe a server request. Subclasses fill three maps: query values,
 * body values and delivery options. build() wraps those maps under the keys GET, POST and
 * SENDING_PARAMS. BankCheckReceipt is a chained builder for a purchase-receipt check: its
 * constructor sets fixed fields and delivery flags, each setter writes keys and returns the same
 * instance, and build() is called once the setters are done. Product details go into a nested
 * product map that the constructor places inside the POST map.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.utils.MRGSStringUtils;

public abstract class MRGSRequest
{
    protected final MRGSMap mGet         = new MRGSMap();
    protected final MRGSMap mPost        = new MRGSMap();
    /**
     * Delivery options rather than request data: flags such as SEND_NOW, SECURE and NOT_STORE,
     * plus store-specific purchase details and analytics price fields.
     */
    protected final MRGSMap mSendingParams = new MRGSMap();

    /**
     * A new outer map is created on every call; the field maps are never reset, so values set
     * before one call are still present for later calls.
     */
    public MRGSMap build()
    {
        final MRGSMap map = new MRGSMap();
        map.addObject("GET", mGet);
        map.addObject("POST", mPost);
        map.addObject("SENDING_PARAMS", mSendingParams);

        return map;
    }

    public static final class BankCheckReceipt
        extends MRGSRequest
    {
        /**
         * Nested product description (sku, title, description, price, offer price) filled by the
         * product setters; the constructor puts it in mPost under product before any setter runs.
         */
        private final MRGSMap mProduct  = new MRGSMap();

        /**
         * Same as the two-argument form with shouldStore false, so receipts built this way always
         * carry NOT_STORE.
         */
        public BankCheckReceipt(final boolean isStatOnly)
        {
            this(isStatOnly, false);
        }

        /**
         * stat_only goes into the body as 1 or 0 while PAYMENT_STAT_ONLY keeps the boolean; for
         * example isStatOnly true with shouldStore true gives stat_only 1, PAYMENT_STAT_ONLY true
         * and no NOT_STORE key. SEND_NOW and SECURE are set for every receipt.
         */
        public BankCheckReceipt(final boolean isStatOnly, final boolean shouldStore)
        {
            super();

            mGet.put("action", "BankCheckReceipt"); //NON-NLS
            mPost.put("product", mProduct); //NON-NLS
            mPost.put("platform", "Android"); //NON-NLS
            mPost.put("stat_only", isStatOnly ? 1 : 0); //NON-NLS

            mSendingParams.put("SEND_NOW", true); //NON-NLS
            mSendingParams.put("SECURE", true); //NON-NLS
            mSendingParams.put("PAYMENT_STAT_ONLY", isStatOnly);
            // The key is present only when shouldStore is false; with true it is left out entirely
            // rather than written as false.
            if (!shouldStore)
                mSendingParams.put("NOT_STORE", true);
        }

        public BankCheckReceipt setBilling(final String billing)
        {
            mPost.put("billing", billing); //NON-NLS
            return this;
        }

        public BankCheckReceipt setTransactionId(final String transactionId)
        {
            mPost.put("transactionId", transactionId); //NON-NLS
            return this;
        }

        public BankCheckReceipt setTransactionReceipt(final String transactionReceipt)
        {
            mPost.put("transactionReceipt", transactionReceipt); //NON-NLS
            return this;
        }

        /**
         * One sku is written to three places: sq in GET, transactionIdentifier in POST and
         * productIdentifier in the product map.
         */
        public BankCheckReceipt setProductSku(final String productSku)
        {
            mGet.put("sq", productSku); //NON-NLS
            mPost.put("transactionIdentifier", productSku); //NON-NLS
            mProduct.put("productIdentifier", productSku); //NON-NLS
            return this;
        }

        public BankCheckReceipt setProductTitle(final String productTitle)
        {
            mProduct.put("localizedTitle", productTitle); //NON-NLS
            return this;
        }

        public BankCheckReceipt setProductDescription(final String productDesc)
        {
            mProduct.put("localizedDescription", productDesc); //NON-NLS
            return this;
        }

        /**
         * This overload writes price as a number together with a locale; the String overload below
         * writes the same price key and does not touch localeIdentifier.
         */
        public BankCheckReceipt setPrice(final double productPrice, final String localeIdentifier)
        {
            mProduct.put("price", productPrice); //NON-NLS
            mProduct.put("localeIdentifier", localeIdentifier); //NON-NLS
            return this;
        }

        public BankCheckReceipt setPrice(final String productPrice)
        {
            mProduct.put("price", productPrice); //NON-NLS
            return this;
        }

        /**
         * Builds a new offerPrice map on each call and stores it in the product map; the String
         * overload does the same without a localeIdentifier entry.
         */
        public BankCheckReceipt addOfferPrice(final double priceWithOffer, final String localeIdentifier)
        {
            final MRGSMap offerPrice = new MRGSMap();
            offerPrice.put("price", priceWithOffer); //NON-NLS
            offerPrice.put("localeIdentifier", localeIdentifier); //NON-NLS
            mProduct.put("offerPrice", offerPrice);
            return this;
        }

        public BankCheckReceipt addOfferPrice(final String priceWithOffer)
        {
            final MRGSMap offerPrice = new MRGSMap();
            offerPrice.put("price", priceWithOffer); //NON-NLS
            mProduct.put("offerPrice", offerPrice);
            return this;
        }

        public BankCheckReceipt setUserId(final String userId)
        {
            mPost.put("userId", userId); //NON-NLS
            return this;
        }

        public BankCheckReceipt setPromoFlag(final boolean isPromo)
        {
            mPost.put("promo", isPromo); //NON-NLS
            return this;
        }

        /**
         * Only a code that MRGSStringUtils.isNotEmpty accepts is written; otherwise the body gets
         * no promocode key at all.
         */
        public BankCheckReceipt setPromoCode(final String promoCode)
        {
            if (MRGSStringUtils.isNotEmpty(promoCode)) {
                mPost.put("promocode", promoCode);
            }
            return this;
        }

        public BankCheckReceipt setProductType(final String productType)
        {
            mPost.put("productType", productType);
            return this;
        }

        public BankCheckReceipt setDeveloperPayload(final String developerPayload)
        {
            mPost.put("developerPayload", developerPayload);
            return this;
        }

        public BankCheckReceipt setQuantity(final int quantity)
        {
            mPost.put("quantity", quantity);
            return this;
        }

        public BankCheckReceipt setTransactionUser(final String transactionUser)
        {
            mPost.put("transactionUser", transactionUser);
            return this;
        }

        public BankCheckReceipt setVerifyUrl(final String verifyUrl)
        {
            mPost.put("verifyUrl", verifyUrl);
            return this;
        }

        public BankCheckReceipt setCarrierId(final String carrierId)
        {
            mPost.put("carrierId", carrierId);
            return this;
        }

        /**
         * Google data goes into the delivery options, not the POST body, as three separate keys.
         */
        public BankCheckReceipt setGooglePurchaseInfo(final String item, final String data, final String signature)
        {
            mSendingParams.put("GOOGLE_ITEM", item); //NON-NLS
            mSendingParams.put("GOOGLE_DATA", data); //NON-NLS
            mSendingParams.put("GOOGLE_SIGNATURE", signature); //NON-NLS
            return this;
        }

        /**
         * Huawei details are grouped into one nested map under HUAWEI_ITEM in the delivery
         * options; the price is a long count of micros here, while the Samsung variant takes it as
         * a String under the same key name.
         */
        public BankCheckReceipt setHuaweiPurchaseInfo(final String productId, final String transactionId,
                                                      final String type, final long priceAmountMicros, final String priceCurrencyCode)
        {
            final MRGSMap analyticsInfo = new MRGSMap();
            analyticsInfo.put("productId", productId);
            analyticsInfo.put("transaction_id", transactionId);
            analyticsInfo.put("price_amount_micros", priceAmountMicros);
            analyticsInfo.put("price_currency_code", priceCurrencyCode);
            analyticsInfo.put("type", type);
            mSendingParams.put("HUAWEI_ITEM", analyticsInfo);
            return this;
        }

        public BankCheckReceipt setSamsungPurchaseInfo(final String productId, final String transactionId,
                                                       final String type, final String priceAmountMicros, final String priceCurrencyCode)
        {
            final MRGSMap analyticsInfo = new MRGSMap();
            analyticsInfo.put("productId", productId);
            analyticsInfo.put("transaction_id", transactionId);
            analyticsInfo.put("price_amount_micros", priceAmountMicros);
            analyticsInfo.put("price_currency_code", priceCurrencyCode);
            analyticsInfo.put("type", type);
            mSendingParams.put("SAMSUNG_ITEM", analyticsInfo);
            return this;
        }

        /**
         * Analytics price fields go to the delivery options under price_micros and currency, never
         * into the POST body.
         */
        public BankCheckReceipt setAnalyticsPriceMicros(final String priceMicros)
        {
            mSendingParams.put("price_micros", priceMicros);
            return this;
        }

        public BankCheckReceipt setAnalyticsPriceCurrency(final String priceCurrency)
        {
            mSendingParams.put("currency", priceCurrency);
            return this;
        }
    } // class BankCheckReceipt
}
