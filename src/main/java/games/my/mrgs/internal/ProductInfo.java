/*
 * Store-product description built through BuilderImpl. The builder takes the required id, title,
 * price in micro-units and currency, and derives a default display price. ProductInfo copies the
 * builder's fields once, at construction.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSProductInfo;

import org.json.JSONObject;

public class ProductInfo extends MRGSProductInfo
{
	/**
	 * Micro-units per currency unit; priceMicros divided by this gives the price in whole units.
	 */
	private static final double MICRO_UNITS = 1000000d;

	private final String productId;
	private final ProductType type;
	private final String title;
	private final String formattedPrice;
	private final String currency;
	private final String description;
	private final String priceMicros;
	/**
	 * Not final, unlike the other fields, and the builder's copy is a public field; the same
	 * JSONObject instance is assigned, not copied.
	 */
	private JSONObject extraParams;

	public ProductInfo(BuilderImpl builder)
	{
		productId = builder.productId;
		type = builder.type;
		title = builder.title;
		formattedPrice = builder.formattedPrice;
		currency = builder.currency;
		description = builder.description;
		priceMicros = builder.priceMicros;
		extraParams = builder.extraParams;
	}

	@NonNull
	public String getProductId()
	{
		return productId;
	}

	@NonNull
	public ProductType getType()
	{
		return type;
	}

	@NonNull
	public String getTitle()
	{
		return title;
	}

	@NonNull
	public String getFormattedPrice()
	{
		return formattedPrice;
	}

	@NonNull
	public String getCurrency()
	{
		return currency;
	}

	@Nullable
	public String getDescription()
	{
		return description;
	}

	@NonNull
	public String getPriceMicros()
	{
		return priceMicros;
	}

	@Nullable
	public JSONObject getExtraParams()
	{
		return extraParams;
	}

	public static final class BuilderImpl implements Builder
	{
		private final String productId;
		/**
		 * Products are CONS unless setType is called.
		 */
		private ProductType type = ProductType.CONS;
		private final String title;
		private String formattedPrice;
		private final String currency;
		private String description;
		private String priceMicros;
		public JSONObject extraParams;

		public BuilderImpl(@NonNull String productId, @NonNull String title, long priceMicros,
						   @NonNull String currency)
		{
			this.productId = productId;
			this.title = title;
			// The price is kept as the decimal text of the micro amount, e.g. "1990000".
			this.priceMicros = String.valueOf(priceMicros);
			this.currency = currency;
			// Default display price: 1990000 micros with "USD" gives "1.99 USD", and 2000000 gives
			// "2.0 USD". setFormattedPrice replaces it.
			this.formattedPrice = (priceMicros / MICRO_UNITS) + " " + currency;
		}

		@NonNull
		public Builder setType(@NonNull ProductType type)
		{
			this.type = type;
			return this;
		}

		@NonNull
		public Builder setFormattedPrice(@NonNull String formattedPrice)
		{
			this.formattedPrice = formattedPrice;
			return this;
		}

		@NonNull
		public Builder setDescription(@Nullable String description)
		{
			this.description = description;
			return this;
		}

		@NonNull
		public Builder setExtraParams(@Nullable JSONObject extraParams)
		{
			this.extraParams = extraParams;
			return this;
		}

		@NonNull
		public MRGSProductInfo build()
		{
			// Each call creates a new product from the builder's current values.
			return new ProductInfo(this);
		}
	}
}
