/*
 * Wraps the Tapjoy SDK. TJStart connects, and a successful connect requests the offerwall
 * placement and installs a listener for earned currency. The offerwall placement is created lazily
 * by TJRequestTJOF. It is rebuilt whenever needUpdateTJplace is raised by a failed or empty
 * request, a dismissal or an attempt to show content that is not ready. TJRequestTJbalans spends
 * any positive currency balance and reports the amount to native code through TJofferCallback. The
 * class also keeps the push gift amounts written by s4eVSE's notification delegate and packs them
 * for the game.
 */
package com.jalrorel.game.lod;

import android.util.Log;
import android.widget.Toast;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public final	class	tjMy
{
	private	static final String TAG = tjMy.class.getSimpleName();

	private	static boolean needLog = false;
	
	/**
	 * Slot 0 holds gold and slot 1 silver from a clicked push; both stay 0 until a positive amount
	 * arrives.
	 */
	public static int[]	TJpushGift = {0,0};
	private static	String	TJofferPlace = "offerwall";
	/**
	 * Makes the next TJRequestTJOF build a fresh placement. It is volatile because placement
	 * listener callbacks write it while the request and show calls read it.
	 */
	private static volatile boolean	needUpdateTJplace = false;
	private	static TJPlacement offerwallPlacement = null;
	
	public static void TJStart()
	{
    	Hashtable<String, String> connectFlags = new Hashtable<String, String>();
    	connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

    	if(needLog)Log.i(TAG, "!!! TJStart()");
		
    	Tapjoy.setActivity(s4eVSE.ONA);

    	if(needLog)Log.i(TAG, "!!! Tapjoy SDK Version: "+" "+ Tapjoy.getVersion());
	    
    	Tapjoy.connect(s4eVSE.ONA, "YOUR_TAPJOY_SDK_KEY", connectFlags, new TJConnectListener()
    	{
    		@Override
    		public void onConnectSuccess()
    		{
    			onConnectSuccess_();
    		}

			@Override
			public void onConnectWarning(int p_warnCode, String p_warnString)
			{
			}
			
			@Override
			public void onConnectFailure(int p_failCode, String p_failString)
			{
				onConnectFail();
			}
    	});
	}
	
	public static	int	TJGetPushGift()
	{
		// Shifts gold into the upper 16 bits and ORs it into the silver slot, which keeps the
		// packed value. For example, gold 2 and silver 50 give 131122. Repeated calls return the
		// same value while slot 0 is unchanged, and silver must stay below 65536 to keep its bits
		// apart from gold's.
		TJpushGift[1] |= ((TJpushGift[0])<<16);
		return TJpushGift[1];
	}
	
	public static	void	TJClearPushGift()
	{
		TJpushGift[0] = 0;
		TJpushGift[1] = 0;
	}
    
	public	static void onConnectSuccess_()
	{
		if(needLog)Log.i(TAG, "!!! Tapjoy SDK connected");
		Tapjoy.setActivity(s4eVSE.ONA);

		// The offerwall is requested right after connecting, so it can be loading before the first
		// TJShowTJOF.
		TJRequestTJOF();
	    
		Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener()
	    {
	    	@Override
	    	public	void onEarnedCurrency(String currencyName, int amount)
	    	{
	    		if(needLog)Log.i(TAG, "!!! You've just earned "+amount+" "+currencyName);
	    	}
	    });
	}

	public	static void onConnectFail()
	{
	    if(needLog)Log.i(TAG, "!!! Tapjoy connect call failed");
	}

	
	public static	void	showErr(final String txt)
	{
		s4eVSE.ONA.runOnUiThread(new Runnable()
	    {
	    	@Override
	    	public	void	run()
	    	{
	    		Toast.makeText(s4eVSE.ONA, txt, Toast.LENGTH_SHORT).show();
	    	}
	    });
		// Yield only hints the scheduler; the toast appears whenever the UI thread runs the posted
		// task.
		Thread.yield();
	}
	
	public static	void	onStart()
	{
    	if(needLog)Log.i(TAG, "!!! Tapjoy.onActivityStart ");
    	Tapjoy.onActivityStart(s4eVSE.ONA);
	}

	public static	void	onStop()
	{
    	if(needLog)Log.i(TAG, "!!! Tapjoy.onActivityStop ");
    	Tapjoy.onActivityStop(s4eVSE.ONA);
	}
	
	public static	final	int	str2int(String istr, int idefault)
	{
		// Returns idefault for null or non-numeric input: ("abc", -1) gives -1, and ("12", -1)
		// gives 12.
		int	retval = idefault;
		try
		{
			retval = Integer.parseInt(istr);
		}catch(Exception _ex)
		{}
		return	retval;
	}
	//+++++++++ OFFER WALL
	public static	void	TJRequestTJOF()
	{
		Tapjoy.setActivity(s4eVSE.ONA);

		// A placement is created only when none exists or a refresh was flagged. Otherwise the
		// call only sets the activity, so repeated requests do not restart a load in progress.
		if (offerwallPlacement == null || needUpdateTJplace)
	    {
			needUpdateTJplace = false;
			if(needLog)Log.i(TAG, "!!! offerwallPlacement is null. ---> s4eTapJoyRequestTJOF()");
			offerwallPlacement = Tapjoy.getPlacement(TJofferPlace, placementListener);
			offerwallPlacement.requestContent();
	    }
    }
	
	public static	void	TJShowTJOF()
	{
		Tapjoy.setActivity(s4eVSE.ONA);

	    // Every branch that cannot show content flags a refresh and requests again, so the caller
	    // has to call TJShowTJOF once more after loading.
	    if (offerwallPlacement == null)
	    {
	    	if(needLog)Log.i(TAG, "!!! offerwallPlacement is null. No offerwall to show");
			needUpdateTJplace = true;
	    	TJRequestTJOF();
	    }
	    else if (offerwallPlacement.isContentAvailable())
	    {
	    	if (offerwallPlacement.isContentReady())
	    	{
	    		offerwallPlacement.showContent();
	    	}
	    	else
	    	{
		    	if(needLog)Log.i(TAG, "!!! offerwall not ready to show");
				needUpdateTJplace = true;
		    	TJRequestTJOF();
	    	}
	    }
	    else
	    {
	    	if(needLog)Log.i(TAG, "!!! No offerwall to show");
			needUpdateTJplace = true;
	    	TJRequestTJOF();
	    }
    }
	
	public static	void	TJRequestTJbalans()
	{
		Tapjoy.getCurrencyBalance(currencyBalanceListener);
		if(needLog)Log.i(TAG, "!!! Starting Tapjoy.getCurrencyBalance(tgcbl)...");
	}
	
	static TJGetCurrencyBalanceListener currencyBalanceListener = new TJGetCurrencyBalanceListener()
	{
        @Override
        public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
        	if(needLog)Log.i(TAG, "!!! currencyName: " + currencyName);
        	if(needLog)Log.i(TAG, "!!! balance: " + balance);
        	if(needLog)Log.i(TAG, "!!! amount: " + balance);
        	// A positive balance is spent in full and handed to the game once the spend succeeds.
        	// This way the next query reports only new earnings.
        	if(balance>0)
    		{
        		callSpendCurrency(balance);
    		}
        }
        
        @Override
        public void onGetCurrencyBalanceResponseFailure(String error) {
        	if(needLog)Log.i(TAG, "!!! getCurrencyBalance error: " + error);
        }
    };
    	
	public static native void TJofferCallback(int ikol);
	/**
	 * Reports the amount passed in, not the balance from the spend response, and only after the
	 * spend succeeds. For example, a balance of 120 is spent and 120 goes to TJofferCallback,
	 * while a failed spend reports nothing.
	 */
	private static	void	callSpendCurrency(final int ikol)
    {
        Tapjoy.spendCurrency(ikol, new TJSpendCurrencyListener()
        {
            public void onSpendCurrencyResponse(final String currencyName, final int balance)
            { TJofferCallback(ikol); }

            public void onSpendCurrencyResponseFailure(final String error)
            { }
        });
    }
    
    static	TJPlacementListener placementListener = new TJPlacementListener()
	{	
		@Override
		public void onRequestSuccess(TJPlacement placement)
		{
			if(needLog)Log.i(TAG, "!!! onRequestSuccess for placement " + placement.getName());
			
			// A successful request that has no content still flags a refresh, so the next request
			// builds a new placement.
			if (!placement.isContentAvailable())
			{
				if(needLog)Log.i(TAG, "!!! No Offerwall content available");
				needUpdateTJplace = true;
			}
		}
		
		@Override
		public void onRequestFailure(TJPlacement placement, TJError error)
		{
			if(needLog)Log.i(TAG, "!!! Offerwall error: " + error.message);
			needUpdateTJplace = true;
	    }
		
		@Override
		public void onContentReady(TJPlacement placement)
		{
			if(needLog)Log.i(TAG, "!!! onContentReady for placement " + placement.getName());
		}
		
		@Override
		public void onContentShow(TJPlacement placement)
		{
			if(needLog)Log.i(TAG, "!!! onContentShow for placement " + placement.getName());
		}
		
		@Override
		public void onContentDismiss(final TJPlacement placement)
		{
			Tapjoy.setActivity(s4eVSE.ONA);
		 	if(needLog)Log.i(TAG, "!!! onContentDismiss for placement " + placement.getName());
			// Once the user closes the offerwall, a new placement is built and requested so the
			// next show has fresh content.
			needUpdateTJplace = true;
			TJRequestTJOF();
		}
		
		@Override
		public void	onPurchaseRequest(TJPlacement placement, TJActionRequest request, String iaID)
		{
		}
		
		@Override
		public void	onRewardRequest(TJPlacement placement, TJActionRequest request, String iaID, int quantity)
		{
		}

		@Override
		public void onClick(TJPlacement p_placement) {}
	};
}
