/*
 * Bridges the game's native loader activity to several Android SDKs: onCreate configures MRGS
 * push, and start, stop and resume drive the Tenjin and Tapjoy lifecycle calls. Ad, purchase,
 * analytics and offerwall calls are forwarded to maxMy, yooMy, amplMy and tjMy. Static state ties
 * these together. ONA holds the activity captured in onCreate and is used by almost every other
 * method here and in tjMy, so onCreate must run first. The Tenjin installation id is cached in
 * analyticsId and persisted in SharedPreferences. Clicked push payloads are parsed into
 * tjMy.TJpushGift for the game to poll.
 */
package com.jalrorel.game.lod;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalrorel.sdk.android.AbstractActivityEventListener;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.tenjin.android.TenjinSDK;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class s4eVSE	extends	AbstractActivityEventListener
{
    /**
     * Activity taken from LoaderActivity.m_Activity in onCreate; it stays null until then, and
     * most methods here and in tjMy dereference it without a check.
     */
    public static LoaderActivity ONA = null;
	/**
	 * Version suffix built in onCreate as an underscore plus the version code, so code 57 gives
	 * "_57", and a failed lookup gives "_0".
	 */
	public static String xvost = null;
	
	private static final String TAG = s4eVSE.class.getSimpleName();
    /**
     * Fetches the URL with caching turned off and returns the whole body. It returns null for any
     * status other than 200 and for any exception, and it blocks the calling thread until the
     * transfer ends.
     */
    public static final byte[] httpRequest(String fullURL)
    {
    	HttpURLConnection conn = null;
    	byte[] res = null;
    	try
    	{
    		URL u = new URL(fullURL);
    		conn = (HttpURLConnection) (u.openConnection());
    		conn.setUseCaches(false);
    		final int respCode = conn.getResponseCode();
    		System.out.println("G_P U.hR RC="+respCode);
    		if(respCode == HttpURLConnection.HTTP_OK)
    		{
    			DataInputStream dIn = new DataInputStream(conn.getInputStream());
    			final int contSize = conn.getContentLength();
        		System.out.println("...G_P U.hR c-len="+contSize);
        		// Without a Content-Length header the body is copied one byte at a time until read
        		// returns -1.
        		if(contSize < 0)
        		{ // Unknown content size
        			ByteArrayOutputStream baos = new ByteArrayOutputStream();
        			DataOutputStream dout = new DataOutputStream(baos);
        			int buf;
       				while((buf = dIn.read()) >= 0)
        			{
        				dout.write(buf);
        			}
        			res = baos.toByteArray();
    			}
    			// With a known length exactly that many bytes are read, so a length of 0 gives an
    			// empty array. If the stream ends early, readFully throws, the catch runs and the
    			// method returns null.
    			if(contSize >= 0)
    			{ // Known content size
    				res = new byte[contSize];
    				dIn.readFully(res);
    			}
    		}
    	} catch(Exception _ex)
    	{
    		res = null;
    		_ex.printStackTrace();
    	} finally
    	{
    		// Disconnect runs on every path, including failures. Its own errors are only printed,
    		// so they never replace the value being returned.
    		if(conn != null)
    		{
    			try
    			{
    				conn.disconnect();
    			} catch(Throwable _ti)
    			{
    				_ti.printStackTrace();
    			}
    		}
    	}
    	return res;
    }
    
    public static String TN_API_KEY	= "YOUR_TENJIN_API_KEY";

	/**
	 * Gates all log output in this class; none of the logging branches run while it stays false.
	 */
	private static boolean needLog = false;
	
    public void onStart()
    {
    	tjMy.onStart();
    }
    
    public void onStop()
    {
    	tjMy.onStop();
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
    	if(needLog)Log.i(TAG, "!!! onCreate ");
    	// ONA has to be set before anything else here, because getVersionCode, the MRGS setup and
    	// getCustomMapFromFile all use it.
    	ONA = LoaderActivity.m_Activity;
    	xvost = "_"+getVersionCode();
        //-----------------------------------------------
        //       MRGS push
        //-----------------------------------------------
	    MRGServiceParams params = MRGServiceParams.init("YOUR_MRGS_APP_ID", "YOUR_MRGS_SECRET", MRGSPlatform.ANDROID);
   	    params.setDebuggable(false);
   	    params.setDeferredPushStart(true);
   	    MRGService.service(ONA, params);

        // The remote delegate is installed before enableNotifications is called, and notifications
        // are enabled again later in MAXStart.
        MRGSNotificationCenter.getInstance().setRemoteDelegate(notifyDelegate);
        
        if(needLog)
        {
	        boolean isON = MRGSNotificationCenter.getInstance().areNotificationsEnabled(ONA);
	    	Log.i(TAG, "!!! onCreate status = "+isON);
        }
        MRGSNotificationCenter.getInstance().enableNotifications(MRGSNotificationCenter.NOTIFICATIONS_TYPE_ALL);
        
        // Restores an analyticsId saved by an earlier onResume, so on later launches the Tenjin id
        // is not fetched again.
        getCustomMapFromFile();
    	
    	if(needLog)Log.i(TAG, "!!! onCreate ---------------------");
    	
    }
    
    public void onNewIntent(Intent intent)
    {
    	if(needLog)Log.i(TAG, "!!! Tapjoy.onNewIntent ");
    }
    
    public void onActivityResult(int iarequestCode, int iaresultCode, Intent iaintent)
    {
    	if(needLog)Log.i(TAG, "!!! onActivityResult ");
    	yooMy.onActivityResult(iarequestCode, iaresultCode, iaintent);
    }

    
    public void onResume()
    {
    	if(needLog)Log.i(TAG, "!!! TenjinSDK.onResume ");
		// The Tenjin instance is looked up on every resume with the same key and store type, and
		// only then is connect called.
		TenjinSDK instance = TenjinSDK.getInstance(ONA, TN_API_KEY);
		instance.setAppStore(TenjinSDK.AppStoreType.googleplay);

    	// The id is fetched only while nothing is cached. After it is saved to preferences,
    	// getCustomMapFromFile restores it on each launch and this branch is skipped.
    	if(analyticsId == null)
    	{
	    	analyticsId = instance.getAnalyticsInstallationId();
	    	saveAttrForSlat(analyticsId);
    	}

	    instance.connect();
    }
    
    //===============================================
    //  MAX
    //===============================================
    public void MAXStart()
    {
    	if(needLog)Log.i(TAG, "!!! MAXStart()");
    	maxMy.MAXStart();
    	MRGSNotificationCenter.getInstance().enableNotifications(MRGSNotificationCenter.NOTIFICATIONS_TYPE_ALL);
    }
    //---------------------------------------------
    // Interstitial 
	//---------------------------------------------
	public void MAXInterstitialShow()
	{
		if(needLog)Log.i(TAG, "!!! Starting Interstitial Ad...");
		try
		{
			maxMy.MAXInterstitialShow();
		}catch (Exception _ex)
		{
			_ex.printStackTrace();
		}
	}
    //-----------------------------------------------
    // Rewarded Video
	//-----------------------------------------------
	public void MAXRewardedVideoShow(int iachoice)
	{
		if(needLog)Log.i(TAG, "!!! Starting RW Ad... <"+iachoice+">");
		try
		{
			maxMy.MAXRewardedVideoShow(iachoice);
		}catch (Exception _ex)
		{
			_ex.printStackTrace();
		}
	}
	public boolean MAXIsInterstitialReady()
	{
		return maxMy.MAXIsInterstitialReady();
	}
	public boolean MAXIsRewardedVideoReady()
	{
		return maxMy.MAXIsRewardedVideoReady();
	}
	public void MAXdebug()
	{
		maxMy.MAXdebug();
	}
	/**
	 * The rewarded-video count comes from the amplMy field vsegoRV, not from maxMy.
	 */
	public int MAXgetRVcnt()
	{
		return amplMy.vsegoRV;
	}
    
    //===============================================
    //  TJ
    //===============================================
    public void TJStart()
    {
    	if(needLog)Log.i(TAG, "!!! TJStart()");
    	tjMy.TJStart();
    }
    public int TJGetPushGift()
    {
    	return tjMy.TJGetPushGift();
    }
    public void TJClearPushGift()
    {
    	tjMy.TJClearPushGift();
    }
    public void TJRequestTJOF()
    {
    	tjMy.TJRequestTJOF();
    }
    public void TJShowTJOF()
    {
    	tjMy.TJShowTJOF();
    }
    public void TJRequestTJbalans()
    {
    	tjMy.TJRequestTJbalans();
    }
    public void GoToSettings()
    {
        // Opens the system app-details screen for this package, addressed by a "package" URI built
        // from the activity's package name.
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", ONA.getPackageName(), null));
        ONA.startActivity(i);
    }
    public void AndroidNotificationCreate(String title, int ianum, int ime, String imessage, String icticker, String icontenttext, String icontentinfo, int iLTIperiod, boolean idefaults)
    {
    	AndroidNotifications.AndroidNotificationCreate(title, ianum, ime, imessage, icticker, icontenttext, icontentinfo, iLTIperiod, idefaults);
    }
    public void AndroidNotificationCancel(int iid, int ii)
    {
    	AndroidNotifications.AndroidNotificationCancel(iid, ii);
    }
    public int getVersionCode()
    {
    	// Returns the long version code cast to int. If the package lookup throws, the error is
    	// swallowed and 0 is returned.
    	int	versionCode = 0;
    	try
    	{
    		versionCode = (int) PackageInfoCompat.getLongVersionCode(ONA.getPackageManager().getPackageInfo(ONA.getPackageName(), 0));
    		if(needLog)Log.i(TAG, "!!! versionCode = "+versionCode);
        } catch (Exception e)
        { }
        return versionCode;
    }
    public String getVersionName()
    {
    	// Returns an empty string when the package info cannot be read.
    	String	versionName = "";
    	try
    	{
    		PackageInfo pInfo = ONA.getPackageManager().getPackageInfo(ONA.getPackageName(), 0);
    		versionName = pInfo.versionName;
        	if(needLog)Log.i(TAG, "!!! versionName = "+versionName);
        } catch (Exception e)
        { }
        return versionName;
    }
    //==============================================================================
    //      YOO
    //==============================================================================
    public int YOOgetPropState()
    {
    	return yooMy.YOOgetPropState();
    }
    public void YOOinitProp(String itid, String itname)
    {
    	yooMy.YOOinitProp(itid, itname);
    }
    public void YOOgetInvent()
    {
    	yooMy.YOOgetInvent();
    }
    public void YOOstartPurchase(int indx, String itid)
    {
    	yooMy.YOOstartPurchase(indx, itid);
    }
    public void YOOprocess()
    {
    	yooMy.YOOprocess();
    }
    public void  YOOloadVseTov()
    {
    	yooMy.YOOloadVseTov();
    }
    public String YOOgetUserId()
    {
    	// Any exception from VseUtils.gettUserId becomes an empty string, so callers get ""
    	// instead of an exception.
    	try
    	{
			return VseUtils.gettUserId();
		}catch(Exception _ex)
		{
			return "";
		}
    }
    public void FirebaseTrackYOOpurchaseEvent(String itxt, String icurr)
    {
    	yooMy.FirebaseTrackYOOpurchaseEvent(itxt, icurr);
    }
    //==============================================================================
    //      D2D
    //==============================================================================
    public void d2dStart(String itid)
    {
    	amplMy.d2dStart(itid);
    }
    public void d2dSetUserPropStr(String iakey, String iaprop)
    {
    	amplMy.d2dSetUserPropStr(iakey, iaprop);
    }
    public void d2dSetUserPropInt(String iakey, int iaprop)
    {
    	amplMy.d2dSetUserPropInt(iakey, iaprop);
    }
    public void d2dSendEvent(String iakey, String iaprop)
    {
    	amplMy.d2dSendEvent(iakey, iaprop);
    }
    public void d2dSendGiftEvent(int iday, int iben)
    {
    	amplMy.d2dSendGiftEvent(iday, iben);
    }
    public void d2dSendTutorEvent(int istep)
    {
    	amplMy.d2dSendTutorEvent(istep);
    }
    public void d2dSendLevelUpEvent(int inum)
    {
    	amplMy.d2dSendLevelUpEvent(inum);
    }
    public void d2dSendEarnEvent(String iacur, int iacnt, String iashop, boolean iaspc)
    {
    	amplMy.d2dSendEarnEvent(iacur, iacnt, iashop, iaspc);
    }
    public void d2dSendSpendEvent(String iacur, int iacnt, String iaencount)
    {
    	amplMy.d2dSendSpendEvent(iacur, iacnt, iaencount);
    }
    public void d2dSendPokup5(int iaindex)
    {
    	amplMy.d2dSendPokup5(iaindex);
    }
    public int d2dgetTestGroup()
    {
    	return amplMy.testGroup;
    }
    /**
     * Tenjin analytics installation id, restored from preferences in onCreate or fetched from
     * Tenjin in onResume while still null.
     */
    public static String analyticsId = null;
	private static void saveAttrForSlat(String isattr)
	{
	    if(needLog)Log.i(TAG, "!!! saveAttrForInt");
	    addParamToCustom(isattr);
	}
	private static void addParamToCustom(String iactxt)
	{
		try
		{
			SharedPreferences preferences;
			// Stores the id under key analyticsId in the private "CustomForYOO" preferences, and
			// commit writes it synchronously. Any failure is ignored, so the id then lives only in
			// memory for this run.
			preferences = ONA.getSharedPreferences("CustomForYOO", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = preferences.edit();
				prefsEditor.putString("analyticsId", iactxt);
			prefsEditor.commit();
			if(needLog)System.out.println("!!! analyticsId = <"+iactxt+">");
		}catch(Exception _ex){}
	}
	private static void getCustomMapFromFile()
	{
	    SharedPreferences prefs;
	    prefs = ONA.getSharedPreferences("CustomForYOO", Context.MODE_PRIVATE);
	    final String attr = prefs.getString("analyticsId","");
	    // An empty or missing value counts as absent, so analyticsId stays null and onResume
	    // fetches it again.
	    if(attr.length() > 0)
	    {
	    	analyticsId = attr;
			if(needLog)System.out.println("!!! analyticsId = <"+attr+">");
	    }
	}
	public void s4eTenjinSendEvent(String iastr)
	{
    	if(needLog)Log.i(TAG, "!!! TenjinSDK.s4eTenjinSendEvent <"+iastr+"> ");
	    // The same event name goes to Tenjin and then to Firebase Analytics, the latter with no
	    // parameters.
	    TenjinSDK.getInstance(ONA, TN_API_KEY).eventWithName(iastr);
        
	    if(needLog)Log.i(TAG, "!!! mFirebaseAnalytics.logEvent <"+iastr+"> ");
	    FirebaseAnalytics.getInstance(ONA).logEvent(iastr, null);
	}
	//------------------------------------------------
	//     PUSH
	//------------------------------------------------
	final MRGSPushNotificationHandler.MRGSPushNotificationDelegate notifyDelegate = new MRGSPushNotificationHandler.MRGSPushNotificationDelegate() {
        @Override
        public void clickOnNotification(int idNotify, String title, String msg, MRGSMap developerPayload, boolean isLocal) {
            if(needLog)
            {
            	System.out.println("!!! clickOnNotification =====");
	            System.out.println("!!! idNotify = <"+idNotify+">");
	            System.out.println("!!! title = <"+title+">");
	            System.out.println("!!! msg = <"+msg+">");
	            System.out.println("!!! developerPayload = <"+developerPayload+">");
	            System.out.println("!!! silver = <"+developerPayload.get("silver")+">");
	            System.out.println("!!! gold = <"+developerPayload.get("gold")+">");
	            System.out.println("!!! isLocal = <"+isLocal+">");
            }
            // Payload values are read as strings, and a missing or non-numeric value parses to -1.
            // Only positive amounts overwrite a slot: gold "5" with no silver sets slot 0 to 5 and
            // keeps the previous slot 1.
            int t = tjMy.str2int((String)developerPayload.get("gold"), -1);
            if(t>0)tjMy.TJpushGift[0] = t;
            t = tjMy.str2int((String)developerPayload.get("silver"), -1);
            if(t>0)tjMy.TJpushGift[1] = t;
            if(needLog)System.out.println("!!! kvo = <"+tjMy.TJpushGift[0]+"> <"+tjMy.TJpushGift[1]+">");
        }
        
        @Override
        public void receivedNotification(int idNotify, String title, String msg, MRGSMap developerPayload, boolean isLocal) {
            if(needLog)
            {
	            System.out.println("!!! receivedNotification =====");
	            System.out.println("!!! idNotify = <"+idNotify+">");
	            System.out.println("!!! title = <"+title+">");
	            System.out.println("!!! msg = <"+msg+">");
	            System.out.println("!!! developerPayload = <"+developerPayload+">");
	            System.out.println("!!! silver = <"+developerPayload.get("silver")+">");
	            System.out.println("!!! gold = <"+developerPayload.get("gold")+">");
	            System.out.println("!!! isLocal = <"+isLocal+">");
            }
        }
    };
}
