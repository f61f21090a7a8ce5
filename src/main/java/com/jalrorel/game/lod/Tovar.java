package com.jalrorel.game.lod;

/**
 * One shop item as the shop server lists it. The prices come as text and may be empty; an empty or
 * unreadable price counts as 0.
 */
public class Tovar
{
	public String currency;
	/** Price with tax. */
	public double cenaBig;
	/** Price without tax. */
	public double cenaSmall;
	public String name;
	public String descr;

	public Tovar(String icurrency, String iprice, String inoTaxPrice, String iname, String idescr)
	{
		currency = icurrency;
		cenaBig = cena(iprice);
		cenaSmall = cena(inoTaxPrice);
		name = iname;
		descr = idescr;
	}

	private static double cena(String istr)
	{
		try
		{
			return Double.parseDouble(istr);
		}catch(Exception _ex)
		{
			return 0;
		}
	}
}
