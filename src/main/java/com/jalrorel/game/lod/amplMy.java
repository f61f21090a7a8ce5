package com.jalrorel.game.lod;

import com.devtodev.analytics.external.analytics.DTDAccrualType;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters;
import com.devtodev.analytics.external.analytics.DTDUserCard;

/**
 * The game's devtodev analytics. Calls before d2dStart are dropped by devtodev.
 */
public final class amplMy
{
	/** Rewarded videos watched to the reward in this run; maxMy counts them. */
	public static int vsegoRV = 0;
	/** The install's test group, handed to the engine by d2dgetTestGroup. */
	public static int testGroup = 0;
	/** Installs are split into groups 1..TEST_GROUPS; 0 until d2dStart has a user id. */
	private static final int TEST_GROUPS = 2;

	/**
	 * Also gives the install its test group, stable for the install as it comes from the user id,
	 * and puts it on devtodev's user card.
	 */
	public static void d2dStart(String iappKey)
	{
		DTDAnalytics.INSTANCE.initialize(iappKey, s4eVSE.ONA);
		if(!VseUtils.estUserId())return;
		testGroup = 1 + Math.floorMod(VseUtils.gettUserId().hashCode(), TEST_GROUPS);
		DTDUserCard.INSTANCE.set("testGroup", testGroup);
	}

	public static void d2dSetUserPropStr(String iakey, String iaprop)
	{
		DTDUserCard.INSTANCE.set(iakey, iaprop);
	}

	public static void d2dSetUserPropInt(String iakey, int iaprop)
	{
		DTDUserCard.INSTANCE.set(iakey, iaprop);
	}

	public static void d2dSendEvent(String iakey, String iaprop)
	{
		DTDCustomEventParameters params = new DTDCustomEventParameters();
		params.add("value", iaprop);
		DTDAnalytics.INSTANCE.customEvent(iakey, params);
	}

	public static void d2dSendGiftEvent(int iday, int iben)
	{
		DTDCustomEventParameters params = new DTDCustomEventParameters();
		params.add("day", iday);
		params.add("bonus", iben);
		DTDAnalytics.INSTANCE.customEvent("gift", params);
	}

	public static void d2dSendTutorEvent(int istep)
	{
		DTDAnalytics.INSTANCE.tutorial(istep);
	}

	public static void d2dSendLevelUpEvent(int inum)
	{
		DTDAnalytics.INSTANCE.levelUp(inum);
	}

	/**
	 * iaspc: the currency was bought rather than earned in play.
	 */
	public static void d2dSendEarnEvent(String iacur, int iacnt, String iashop, boolean iaspc)
	{
		DTDAnalytics.INSTANCE.currencyAccrual(iacur, iacnt, iashop, iaspc ? DTDAccrualType.Bought : DTDAccrualType.Earned);
	}

	/**
	 * One item iaencount bought for iacnt of the currency iacur.
	 */
	public static void d2dSendSpendEvent(String iacur, int iacnt, String iaencount)
	{
		DTDAnalytics.INSTANCE.virtualCurrencyPayment(iaencount, iaencount, 1, iacnt, iacur);
	}

	public static void d2dSendPokup5(int iaindex)
	{
		DTDCustomEventParameters params = new DTDCustomEventParameters();
		params.add("index", iaindex);
		DTDAnalytics.INSTANCE.customEvent("pokup5", params);
	}
}
