/*
 * Turns a purchase reported by one of several app stores into a receipt-check request. Callers
 * pick a store through the static factories, which keep that store's raw strings in a nested
 * subclass. Later, toRequest validates those strings, parses them as JSON through MRGSJson and
 * copies product, price, transaction and user fields into an MRGSRequest.BankCheckReceipt. Each
 * subclass reads its own store's key names, and a key missing from the JSON falls back to a
 * default such as an empty string. The custom variant only carries an MRGSRevenue and refuses
 * conversion.
 */
package games.my.mrgs;

import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

public abstract class MRGSPurchaseEvent {

    /**
     * Store label set by each subclass constant and copied into the request with setBilling.
     */
    protected final String billing;
    /**
     * Every subclass shown passes true here; the value becomes the first argument of each
     * BankCheckReceipt it builds.
     */
    protected final boolean statOnly;

    /**
     * Being private, this constructor can only be reached from the nested subclasses, so the
     * static factories below are the only way to obtain an instance.
     */
    private MRGSPurchaseEvent(String billing, boolean statOnly) {
        this.billing = billing;
        this.statOnly = statOnly;
    }

    /**
     * Falls back to an empty string when no current user is known, so setUserId never receives
     * null from here.
     */
    protected final String getUserId() {
        return MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
    }

    public static MRGSPurchaseEvent amazon(String productJson, String receiptJson, String userDataJson) {
        return new AmazonPurchaseEvent(productJson, receiptJson, userDataJson);
    }

    public static MRGSPurchaseEvent google(String skuDetails, String purchaseData, String dataSignature) {
        return new GooglePurchaseEvent(skuDetails, purchaseData, dataSignature);
    }

    /**
     * Serialises the product info to a JSON string so it follows the same parsing path as the raw
     * SKU details overload.
     */
    public static MRGSPurchaseEvent google(MRGSProductInfo productInfo, String purchaseData, String dataSignature) {
        String skuDetailsFromProductInfo = productInfo.toJson().toString();
        return new GooglePurchaseEvent(skuDetailsFromProductInfo, purchaseData, dataSignature);
    }

    public static MRGSPurchaseEvent huawei(String inAppPurchaseDataJson, String inAppSignature) {
        // A null carrier id is later skipped by the isNotEmpty check in toRequest, so no carrier
        // is set on the request.
        return new HuaweiPurchaseEvent(inAppPurchaseDataJson, inAppSignature, null);
    }

    public static MRGSPurchaseEvent huawei(String inAppPurchaseDataJson, String inAppSignature, String carrierId) {
        return new HuaweiPurchaseEvent(inAppPurchaseDataJson, inAppSignature, carrierId);
    }

    public static MRGSPurchaseEvent samsung(String productVoJson, String purchaseVoJson) {
        return new SamsungPurchaseEvent(productVoJson, purchaseVoJson);
    }

    /**
     * The result cannot be turned into a request; its toRequest always throws, and the revenue is
     * reached through getRevenue instead.
     */
    public static MRGSPurchaseEvent custom(MRGSRevenue product) {
        return new CustomPurchaseEvent(product);
    }

    /**
     * Implementations throw IllegalArgumentException when a required input string is null or
     * empty, before any JSON is parsed.
     */
    abstract MRGSRequest toRequest() throws IllegalArgumentException;

    static class AmazonPurchaseEvent extends MRGSPurchaseEvent {

        private static final String BILLING_AMAZON = "amazon";
        private static final String J_PRODUCT_TYPE = "productType";
        private static final String J_SKU = "sku";
        private static final String J_DESCRIPTION = "description";
        private static final String J_TITLE = "title";
        private static final String J_PRICE = "price";

        private static final String J_RECEIPT_ID = "receiptId";
        private static final String J_USER_ID = "userId";

        private final String productJson;
        private final String receiptJson;
        private final String userDataJson;

        private AmazonPurchaseEvent(String productJson, String receiptJson, String userDataJson) {
            super(BILLING_AMAZON, true);
            this.productJson = productJson;
            this.receiptJson = receiptJson;
            this.userDataJson = userDataJson;
        }

        @Override
        MRGSRequest toRequest() throws IllegalArgumentException {
            // Runs first so that none of the three strings is parsed when it is null or empty.
            checkPreconditions();

            MRGSRequest.BankCheckReceipt request = new MRGSRequest.BankCheckReceipt(statOnly, true);
            request.setBilling(billing);

            // Each missing product key yields an empty string, so an incomplete product JSON still
            // produces a request with blank fields.
            final MRGSMap product = MRGSJson.mapWithString(productJson);
            request.setProductSku(product.get(J_SKU, ""));
            request.setProductType(product.get(J_PRODUCT_TYPE, ""));
            request.setProductTitle(product.get(J_TITLE, ""));
            request.setProductDescription(product.get(J_DESCRIPTION, ""));
            // Amazon only supplies the store's price string; no numeric amount or currency is
            // extracted for this store.
            request.setPrice(product.get(J_PRICE, ""));

            final MRGSMap receipt = MRGSJson.mapWithString(receiptJson);
            request.setTransactionId(receipt.get(J_RECEIPT_ID, ""));

            final MRGSMap userData = MRGSJson.mapWithString(userDataJson);
            // Two distinct ids are sent: the SDK's current user as the user id, and the store's
            // own userId from userDataJson as the transaction user.
            request.setUserId(getUserId());
            request.setTransactionUser(userData.get(J_USER_ID, ""));

            return request;
        }

        /**
         * Checks in argument order, so the exception message names the first empty input only.
         */
        private void checkPreconditions() throws IllegalArgumentException {
            if (MRGSStringUtils.isEmpty(productJson)) {
                throw new IllegalArgumentException("productJson - cannot be null or empty");
            }
            if (MRGSStringUtils.isEmpty(receiptJson)) {
                throw new IllegalArgumentException("receiptJson - cannot be null or empty");
            }
            if (MRGSStringUtils.isEmpty(userDataJson)) {
                throw new IllegalArgumentException("userDataJson - cannot be null or empty");
            }
        }
    }

    static class GooglePurchaseEvent extends MRGSPurchaseEvent {

        private static final String BILLING_GOOGLE = "google";
        private static final String J_PRODUCT_ID = "productId";
        private static final String J_TITLE = "title";
        private static final String J_DESCRIPTION = "description";
        private static final String J_TYPE = "type";
        private static final String J_PRICE = "price";
        private static final String J_QUANTITY = "quantity";
        private static final String J_SIGNATURE = "signature";
        private static final String J_DATA = "data";

        final String skuDetails;
        final String purchaseData;
        final String dataSignature;

        private GooglePurchaseEvent(String skuDetails, String purchaseData, String dataSignature) {
            super(BILLING_GOOGLE, true);
            this.skuDetails = skuDetails;
            this.purchaseData = purchaseData;
            this.dataSignature = dataSignature;
        }

        @Override
        MRGSRequest toRequest() throws IllegalArgumentException {
            checkPreconditions();

            final MRGSMap purchaseInfo = MRGSJson.mapWithString(purchaseData);
            final MRGSMap skuInfo = MRGSJson.mapWithString(skuDetails);

            final String sku = skuInfo.get(J_PRODUCT_ID, "");
            final String title = skuInfo.get(J_TITLE, "");
            final String description = skuInfo.get(J_DESCRIPTION, "");
            final String type = skuInfo.get(J_TYPE, "");
            // Depends on sku being read first, because test SKUs get a generated id instead of one
            // from the purchase data.
            final String transactionId = getTransactionId(sku, purchaseInfo);
            final Optional<Double> priceDouble = getPriceDouble(skuInfo);
            final Optional<String> priceCurrency = getCurrency(skuInfo);
            final String formattedPrice = skuInfo.get(J_PRICE, "");
            // The receipt is a JSON object holding the signature under "signature" and the
            // untouched purchase data string under "data".
            final String receipt = MRGSJson.stringWithMap(new MRGSMap()
                    .addObject(J_SIGNATURE, dataSignature)
                    .addObject(J_DATA, purchaseData));
            // A purchase without a quantity key counts as one item.
            final Integer quantity = purchaseInfo.get(J_QUANTITY, 1);

            MRGSRequest.BankCheckReceipt request = new MRGSRequest.BankCheckReceipt(statOnly, true);

            request.setProductSku(sku);
            request.setProductDescription(description);
            request.setProductTitle(title);
            request.setProductType(type);
            request.setUserId(getUserId());
            request.setTransactionId(transactionId);
            request.setTransactionReceipt(receipt);
            request.setBilling(billing);
            request.setQuantity(quantity);
            // The three original strings are forwarded unchanged alongside the parsed fields.
            request.setGooglePurchaseInfo(skuDetails, purchaseData, dataSignature);

            // A numeric price is used only when both the micros amount and the currency code
            // exist; otherwise the formatted display price string is sent instead.
            if (priceDouble.isPresent() && priceCurrency.isPresent()) {
                request.setPrice(priceDouble.get(), priceCurrency.get());
            } else {
                request.setPrice(formattedPrice);
            }

            return request;
        }

        private void checkPreconditions() throws IllegalArgumentException {
            if (MRGSStringUtils.isEmpty(skuDetails)) {
                throw new IllegalArgumentException("skuDetails - cannot be null or empty");
            }
            if (MRGSStringUtils.isEmpty(purchaseData)) {
                throw new IllegalArgumentException("purchaseData - cannot be null or empty");
            }
            if (MRGSStringUtils.isEmpty(dataSignature)) {
                throw new IllegalArgumentException("dataSignature - cannot be null or empty");
            }
        }

        /**
         * Picks the transaction id in three steps: the two test SKUs get a fresh unique id joined
         * to the current Unix time, data without orderId gets an MD5 hash, and all other purchases
         * use orderId as is.
         */
        private String getTransactionId(String sku, MRGSMap purchaseInfo) {
            if ("android.test.purchased".equals(sku) || "android.test.reward".equals(sku)) {
                return MRGS.generateUniqueId() + MRGS.timeUnix();
            } else if (!purchaseInfo.containsKey("orderId")) {
                // The leading empty string forces string concatenation, so a missing field is
                // written as "null" rather than causing an error.
                return MRGS.md5("" + purchaseInfo.get("productId")
                        + purchaseInfo.get("purchaseTime")
                        + purchaseInfo.get("purchaseToken"));
            }

            return purchaseInfo.valueForKey("orderId").toString();
        }

        /**
         * Converts micros to units, e.g. price_amount_micros 990000 times 0.000001 gives 0.99.
         */
        private Optional<Double> getPriceDouble(MRGSMap skuInfo) {
            final Object priceMicros = skuInfo.get("price_amount_micros");

            if (priceMicros != null) {
                final Double price = Double.parseDouble(priceMicros.toString()) * 0.000001;
                return Optional.of(price);
            }

            return Optional.empty();
        }

        /**
         * Returns empty when the currency code key is absent, which sends toRequest down the
         * formatted-price branch.
         */
        private Optional<String> getCurrency(MRGSMap skuInfo) {
            final Object priceCurrencyCode = skuInfo.get("price_currency_code");

            if (priceCurrencyCode != null) {
                return Optional.of((String) priceCurrencyCode);
            }

            return Optional.empty();
        }
    }

    static class HuaweiPurchaseEvent extends MRGSPurchaseEvent {

        private static final String BILLING_HUAWEI = "huawei";
        private static final String J_PRODUCT_ID = "productId";
        private static final String J_PRODUCT_NAME = "productName";
        private static final String J_CURRENCY = "currency";
        private static final String J_PRICE = "price";
        private static final String J_TYPE = "kind";
        private static final String J_ORDER_ID = "orderId";
        private static final String J_SIGNATURE = "signature";
        private static final String J_DATA = "data";

        final String inAppPurchaseDataJson;
        final String inAppSignature;
        final String carrierId;

        private HuaweiPurchaseEvent(String inAppPurchaseDataJson, String inAppSignature, String carrierId) {
            super(BILLING_HUAWEI, true);
            this.inAppPurchaseDataJson = inAppPurchaseDataJson;
            this.inAppSignature = inAppSignature;
            this.carrierId = carrierId;
        }

        @Override
        MRGSRequest toRequest() throws IllegalArgumentException {
            checkPreconditions();

            final MRGSMap purchaseData = MRGSJson.mapWithString(inAppPurchaseDataJson);

            final String sku = purchaseData.get(J_PRODUCT_ID, "");
            final String title = purchaseData.get(J_PRODUCT_NAME, "");
            // Maps the numeric "kind" field to a short type label through getType.
            final String type = getType(purchaseData);
            final String transactionId = purchaseData.get(J_ORDER_ID, "");
            final Optional<Double> priceDouble = getPriceDouble(purchaseData);
            // Defaults to an empty string, which the length check further down treats as no
            // currency.
            final String priceCurrency = purchaseData.get(J_CURRENCY, "");
            final String receipt = MRGSJson.stringWithMap(new MRGSMap()
                    .addObject(J_SIGNATURE, inAppSignature)
                    .addObject(J_DATA, inAppPurchaseDataJson));

            MRGSRequest.BankCheckReceipt request = new MRGSRequest.BankCheckReceipt(statOnly, true);

            request.setProductSku(sku);
            request.setProductTitle(title);
            request.setProductType(type);
            request.setUserId(getUserId());
            request.setTransactionId(transactionId);
            request.setTransactionReceipt(receipt);
            request.setBilling(billing);

            // Passes a price of 0 in micros when the purchase data has no price.
            request.setHuaweiPurchaseInfo(sku, transactionId, type, getPriceMicros(purchaseData).orElse(0L), priceCurrency);
            // Only the three-argument factory can supply a carrier id; the other passes null,
            // which is skipped here.
            if (MRGSStringUtils.isNotEmpty(carrierId)) {
                request.setCarrierId(carrierId);
            }

            // Unlike the other stores there is no string fallback: without both a price and a
            // currency, setPrice is never called.
            if (priceDouble.isPresent() && priceCurrency.length() > 0) {
                request.setPrice(priceDouble.get(), priceCurrency);
            }

            return request;
        }

        private void checkPreconditions() throws IllegalArgumentException {
            if (MRGSStringUtils.isEmpty(inAppPurchaseDataJson)) {
                throw new IllegalArgumentException("inAppPurchaseDataJson - cannot be null or empty");
            }
            if (MRGSStringUtils.isEmpty(inAppSignature)) {
                throw new IllegalArgumentException("inAppSignature - cannot be null or empty");
            }
        }

        /**
         * A missing kind reads as -1 and, like any value other than 0, 1 or 2, maps to "unknown".
         */
        private String getType(MRGSMap purchaseData) {
            switch (purchaseData.get(J_TYPE, -1)) {
                case 0:
                    return "cons";
                case 1:
                    return "noncons";
                case 2:
                    return "subs";
                default:
                    return "unknown";
            }
        }

        /**
         * Treats the price as hundredths of a unit, so multiplying by 10000 gives micros, e.g. 199
         * becomes 1990000.
         */
        private Optional<Long> getPriceMicros(MRGSMap purchaseData) {
            final Object price = purchaseData.get(J_PRICE);

            if (price != null) {
                final Long priceMicros = Long.parseLong(price.toString()) * 10000L;
                return Optional.of(priceMicros);
            }

            return Optional.empty();
        }

        /**
         * Same hundredths reading as getPriceMicros, e.g. 199 times 0.01 gives 1.99.
         */
        private Optional<Double> getPriceDouble(MRGSMap purchaseData) {
            final Object price = purchaseData.get(J_PRICE);

            if (price != null) {
                final Double priceDouble = Double.parseDouble(price.toString()) * 0.01;
                return Optional.of(priceDouble);
            }

            return Optional.empty();
        }
    }

    static class SamsungPurchaseEvent extends MRGSPurchaseEvent {

        private static final String BILLING_SAMSUNG = "samsung";
        private static final String J_SKU = "mItemId";
        private static final String J_TITLE = "mItemName";
        private static final String J_DESCRIPTION = "mItemDesc";
        private static final String J_TYPE = "mType";
        private static final String J_PRICE = "mItemPrice";
        private static final String J_PRICE_STRING = "mItemPriceString";
        private static final String J_CURRENCY_CODE = "mCurrencyCode";

        private static final String J_PAYMENT_ID = "mPaymentId";
        private static final String J_PURCHASE_ID = "mPurchaseId";
        private static final String J_VERIFY_URL = "mVerifyUrl";

        final String productVoJson;
        final String purchaseVoJson;

        private SamsungPurchaseEvent(String productVoJson, String purchaseVoJson) {
            super(BILLING_SAMSUNG, true);
            this.productVoJson = productVoJson;
            this.purchaseVoJson = purchaseVoJson;
        }

        @Override
        MRGSRequest toRequest() throws IllegalArgumentException {
            checkPreconditions();

            MRGSRequest.BankCheckReceipt request = new MRGSRequest.BankCheckReceipt(statOnly, true);
            request.setBilling(billing);

            request.setUserId(getUserId());

            // Product fields come from productVoJson, while transaction fields are read from
            // purchaseVoJson further down.
            final MRGSMap productVo = MRGSJson.mapWithString(productVoJson);
            final String sku = productVo.get(J_SKU, "");
            request.setProductSku(sku);
            final String productType = productVo.get(J_TYPE, "");
            request.setProductType(productType);
            request.setProductTitle(productVo.get(J_TITLE, ""));
            request.setProductDescription(productVo.get(J_DESCRIPTION, ""));

            // Both helpers read productVo; the numeric price is used only when the price and the
            // currency code are both present.
            final Optional<Double> price = getPrice(productVo);
            final Optional<String> currency = getCurrency(productVo);
            if (price.isPresent() && currency.isPresent()) {
                request.setPrice(price.get(), currency.get());
            } else {
                // Falls back to the store's formatted price string, or an empty string when that
                // is also missing.
                request.setPrice(productVo.get(J_PRICE_STRING, ""));
            }

            final MRGSMap purchaseVo = MRGSJson.mapWithString(purchaseVoJson);
            final String transactionId = purchaseVo.get(J_PAYMENT_ID, "");
            request.setTransactionId(transactionId);
            // The receipt here is just the purchase id value, not a wrapped signature and data
            // object as for Google and Huawei.
            request.setTransactionReceipt(purchaseVo.get(J_PURCHASE_ID, ""));

            String verifyUrl = purchaseVo.get(J_VERIFY_URL, "");
            // An empty verify URL is not set at all, so the request keeps whatever default it has.
            if (verifyUrl != null && verifyUrl.length() > 0) {
                request.setVerifyUrl(verifyUrl);
            }

            // Falls back to "0" micros and an empty currency when those product keys are absent.
            request.setSamsungPurchaseInfo(sku, transactionId, productType, getPriceMicros(productVo).orElse("0"), currency.orElse(""));

            return request;
        }

        private void checkPreconditions() throws IllegalArgumentException {
            if (MRGSStringUtils.isEmpty(productVoJson)) {
                throw new IllegalArgumentException("productVoJson - cannot be null or empty");
            }
            if (MRGSStringUtils.isEmpty(purchaseVoJson)) {
                throw new IllegalArgumentException("purchaseVoJson - cannot be null or empty");
            }
        }

        /**
         * The price value is cast straight to Double rather than parsed from text as the other
         * stores do.
         */
        private Optional<Double> getPrice(MRGSMap productVo) {
            final Object price = productVo.get(J_PRICE);

            if (price != null) {
                final Double priceDouble = (Double) price;
                return Optional.of(priceDouble);
            }

            return Optional.empty();
        }

        /**
         * Converts units to micros with rounding, e.g. 0.99 times 1e6 rounds to "990000".
         */
        private Optional<String> getPriceMicros(MRGSMap productVo) {
            final Object price = productVo.get(J_PRICE);

            if (price != null) {
                final Double priceDouble = (Double) price;
                return Optional.of(String.valueOf(Math.round(priceDouble * 1e6)));
            }

            return Optional.empty();
        }

        private Optional<String> getCurrency(MRGSMap skuInfo) {
            final Object priceCurrencyCode = skuInfo.get(J_CURRENCY_CODE);

            if (priceCurrencyCode != null) {
                return Optional.of((String) priceCurrencyCode);
            }

            return Optional.empty();
        }
    }

    /**
     * Holds a revenue record built by the caller instead of store JSON.
     */
    static class CustomPurchaseEvent extends MRGSPurchaseEvent {

        private static final String BILLING_CUSTOM = "custom";

        private final MRGSRevenue revenue;

        private CustomPurchaseEvent(MRGSRevenue revenue) {
            super(BILLING_CUSTOM, true);
            this.revenue = revenue;
        }

        @Override
        MRGSRequest toRequest() {
            // Always throws, so callers must check for this type and read getRevenue rather than
            // convert it.
            throw new IllegalArgumentException("CustomPurchaseEvent can't converted to MRGSRequest.");
        }

        public MRGSRevenue getRevenue() {
            return revenue;
        }
    }
}
