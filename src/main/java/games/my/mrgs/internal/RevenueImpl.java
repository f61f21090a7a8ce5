/*
 * Purchase-revenue record. BuilderImpl takes the required transaction id, product id, price and
 * currency, plus an optional title and description. build() rejects empty required strings before
 * creating the immutable RevenueImpl. toJson and toString expose the same fields, with toJson
 * writing them under the J_ keys.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSRevenue;

import org.json.JSONException;
import org.json.JSONObject;

public final class RevenueImpl extends MRGSRevenue
{
	/**
	 * Keys written by toJson; J_SKU holds the product id and J_PRICE_CURRENCY the currency.
	 */
	private final static String J_TRANSACTION_ID = "transactionId";
	private final static String J_SKU = "productId";
	private final static String J_PRICE = "price";
	private final static String J_PRICE_CURRENCY = "currency";
	private final static String J_TITLE = "title";
	private final static String J_DESCRIPTION = "description";

	private final String transactionId;
	private final String productId;
	private final float price;
	private final String priceCurrency;
	private final String title;
	private final String description;

	private RevenueImpl(BuilderImpl builder)
	{
		transactionId = builder.transactionId;
		productId = builder.productId;
		price = builder.price;
		priceCurrency = builder.priceCurrency;
		title = builder.title;
		description = builder.description;
	}

	@NonNull
	@Override
	public String getTransactionId()
	{
		return transactionId;
	}

	@NonNull
	@Override
	public String getProductId()
	{
		return productId;
	}

	@NonNull
	@Override
	public String getTitle()
	{
		// A title never set on the builder reads as an empty string, here and in toJson.
		return title != null ? title : "";
	}

	@NonNull
	@Override
	public String getDescription()
	{
		return description != null ? description : "";
	}

	@Override
	public float getPrice()
	{
		return price;
	}

	@NonNull
	@Override
	public String getPriceCurrency()
	{
		return priceCurrency;
	}

	@Override
	public @Nullable JSONObject toJson() throws JSONException
	{
		final JSONObject data = new JSONObject();
		data.put(J_TRANSACTION_ID, transactionId);
		data.put(J_SKU, productId);
		// The float price is widened to double, so 0.99f is stored as 0.9900000095367432 rather
		// than 0.99.
		data.put(J_PRICE, price);
		data.put(J_PRICE_CURRENCY, priceCurrency);
		data.put(J_TITLE, getTitle());
		data.put(J_DESCRIPTION, getDescription());
		return data;
	}

	@NonNull
	@Override
	public String toString()
	{
		// Unlike getTitle and toJson, toString prints the raw title and description, so unset ones
		// show as null.
		return "MRGSRevenue{" +
				"transactionId='" + transactionId + '\'' +
				", productId='" + productId + '\'' +
				", price='" + price + '\'' +
				", priceCurrency='" + priceCurrency + '\'' +
				", title='" + title + '\'' +
				", description='" + description + '\'' +
				'}';
	}

	public static final class BuilderImpl implements Builder
	{
		private final String transactionId;
		private final String productId;
		private final float price;
		private final String priceCurrency;
		private String title;
		private String description;

		public BuilderImpl(@NonNull final String transactionId, @NonNull final String productId,
						   final float price, @NonNull final String priceCurrency)
		{
			this.transactionId = transactionId;
			this.productId = productId;
			this.price = price;
			this.priceCurrency = priceCurrency;
		}

		@NonNull
		public Builder setTitle(@NonNull final String title)
		{
			this.title = title;
			return this;
		}

		@NonNull
		public Builder setDescription(@NonNull final String description)
		{
			this.description = description;
			return this;
		}

		@NonNull
		@Override
		public MRGSRevenue build()
		{
			String exceptionMessage = null;
			// Each check overwrites the message, so when several are empty the exception names the
			// last one checked; with an empty productId and an empty currency it reports
			// priceCurrency.
			if (transactionId.isEmpty())
				exceptionMessage = "transactionId is empty,this parameter is required";
			if (productId.isEmpty())
				exceptionMessage = "productId is empty,this parameter is required";
			if (priceCurrency.isEmpty())
				exceptionMessage = "priceCurrency is empty,this parameter is required";
			if (exceptionMessage != null)
			{
				throw new IllegalArgumentException(exceptionMessage);
			}
			// Title and description stay null when unset; the getters turn that into empty
			// strings.
			return new RevenueImpl(this);
		}
	}
}
