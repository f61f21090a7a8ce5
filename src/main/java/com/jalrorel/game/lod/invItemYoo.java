package com.jalrorel.game.lod;

/**
 * One paid item of the inventory waiting to reach the game. Compared by identity: yooMy removes
 * the very item it handled from its queue.
 */
public class invItemYoo
{
	public boolean needConsum;
	public String sku;
	public boolean isRestored;
	public int nomer;
	public String payment_id;

	public invItemYoo(boolean ineedConsum, String isku, boolean iisRestored, int inomer, String ipayment_id)
	{
		needConsum = ineedConsum;
		sku = isku;
		isRestored = iisRestored;
		nomer = inomer;
		payment_id = ipayment_id;
	}
}
