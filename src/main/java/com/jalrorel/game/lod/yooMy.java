/*
 * Runs an in-game store against a remote payment backend and reports results to native code
 * through three native callbacks. YOOinitProp fixes the product list and per-product flags once.
 * YOOloadVseTov then fetches prices on a worker thread, and YOOprocess, called repeatedly,
 * schedules inventory loads and hands owned items to the game one at a time. A purchase goes
 * YOOstartPurchase, a tokenize screen, TokenReceived, yooKupit_, and then either a browser
 * confirmation or an inventory reload. Static flags shared between the caller's thread and the
 * worker threads keep one inventory load, one purchase and one consume in flight.
 */
package com.jalrorel.game.lod;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class yooMy {	
	public static final boolean sandbox = false;
	private static final String SANBOX_PARAM = "?sandbox=true";
	/**
	 * Request code for the browser confirmation started in yooKupit_; onActivityResult reacts only
	 * to this value.
	 */
	private static final int RC_PAYSTATION = 2;
	/**
	 * Set once the catalogue has loaded; until then YOOprocess does nothing.
	 */
	private static boolean YOOstarted = false;
	/**
	 * Asks YOOprocess to start an inventory load; set by YOOgetInvent, onActivityResult, a SUCCESS
	 * purchase reply and a finished catalogue load.
	 */
	private static boolean YOOneedLoadInv = false;
	/**
	 * True while an inventory request runs, so YOOprocess starts at most one at a time; every exit
	 * of yooGetInventory clears it.
	 */
	private static boolean YOOstartedLoadInv = false;
	/**
	 * True while INVENT_ITEMS still holds items for the game; no new inventory load starts while
	 * it is set, and YOOprocess clears it once the list is empty.
	 */
	private static boolean YOOneedUpdateInv = false;
	/**
	 * Held from YOOstartPurchase until the token is cancelled, the sku has no catalogue data, or
	 * the yooKupit_ thread ends, so only one purchase runs.
	 */
	private static boolean YOOlock = false;
	/**
	 * True while yooConsum runs, which pauses the hand-off in YOOprocess so the head of
	 * INVENT_ITEMS is removed only by yooConsum.
	 */
	private static boolean YOOinConsum = false;
	/**
	 * Codes sent here: 0 when the catalogue loaded, 9 on catalogue failures and on exceptions
	 * during an inventory load, 10 on return from the browser confirmation.
	 */
	public static native void YOOstateCallback(int state);
	public static native void YOOtovariCallback(String txt);
	/**
	 * Receives a product index into tovari and 0 for a new item or 5 for one whose isRestored is
	 * set.
	 */
	public static native void YOOtoGameCallback(int prod, int state);
	
	/**
	 * Any error sets 3, and only state 0 runs the setup, so neither a finished nor a failed init
	 * is ever repeated.
	 */
	private static int YOOpropState = 0; //0 - 1 - 2 (проинициализирован) - 3
	
	public static int YOOgetPropState() {
		return YOOpropState;
	}
	
	/**
	 * tpr and pr are parallel comma-separated lists of product ids and flags; for example "a,b,c"
	 * with "0,1,2" gives tovari [a,b,c] and flagi [0,1,2], and each position becomes that
	 * product's number everywhere else.
	 */
	public static void YOOinitProp(String tpr, String pr) {
		debugPrint("YOOinitProp(<" + tpr + ">, <" + pr + ">)");
		
		if (YOOpropState == 0) {
			YOOpropState = 1;
			// Without a user id the store is marked failed and no products are stored.
			if (!com.jalrorel.game.lod.VseUtils.estUserId()) {
				debugPrint("YOOinitProp !GetUserId()");
				YOOpropState = 3;
				return;
			}
			com.jalrorel.game.lod.VseUtils.getIdThread();
			
			// Cleared before parsing, so a failure part way leaves only the products read so far,
			// alongside state 3.
			tovari.clear();
			flagi.clear();
			
			try {
				String[] tovChecked = tpr.split(",");					
				String[] pChecked = pr.split(",");
				
				// Counts must match, so "a,b" with "0" fails; String.split drops trailing empty
				// fields, so "a,b," counts as two.
				if (tovChecked.length == 0 || pChecked.length == 0 || 
					tovChecked.length != pChecked.length) {										
					YOOpropState = 3;
					return;
				} else {
					if (needLog) {
						for (int i = 0 ; i < tovChecked.length; i++) {
							Log.i(TAG, "!!! " + i + ") <" + tovChecked[i] + ">  <" + pChecked[i] + ">");
						}
					}
					
					for (int i = 0 ; i < tovChecked.length; i++) {
						String tov = tovChecked[i];						
						
						// An empty id is skipped along with its flag, so "a,,b" with "0,1,2" gives
						// tovari [a,b] and flagi [0,2].
						if (tov != null && tov.length() > 0) {
							Integer f = 0;
							try {
								// A non-numeric flag, or one outside 0 to 2, aborts the whole init
								// with state 3.
								f = Integer.parseInt(pChecked[i]);
							} catch (Exception e) {
								YOOpropState = 3;
								return;
							}					
							
							if (f < 0 || f > 2) {
								YOOpropState = 3;
								return;
							} else {
								tovari.add(tov);
								flagi.add(f);
							}							
						}
					}
				}
				
			} catch (Exception e) {
				YOOpropState = 3;
				return;
			}
			
			// Stored purchases are loaded before state 2 is published.
			loadYOOPokup();
			YOOpropState = 2;
			
			if (needLog) {
				for (int i = 0 ; i < tovari.size(); i++) {
					Log.i(TAG, "!!! " + i + ") <" + tovari.elementAt(i) + ">  <" + flagi.elementAt(i) + ">");
				}				
			}
		}
	}
	
	/**
	 * Each call takes at most one step: start an inventory load, start one consume, or deliver one
	 * item. A new load starts only when none is running and the previous inventory is fully
	 * delivered.
	 */
	public static final void YOOprocess() {
		if (YOOstarted && YOOneedLoadInv && !YOOstartedLoadInv && !YOOneedUpdateInv) {
			debugPrint("yooProcess -->  yooGetInventory()");
			YOOstartedLoadInv = true;
			YOOneedLoadInv = false;
			yooGetInventory();			
		}
		
		if (YOOstarted && YOOneedUpdateInv && !YOOinConsum) {
			debugPrint("yooProcess INVENT_ITEMS.size() = " + INVENT_ITEMS.size());
			
			if (INVENT_ITEMS.size() > 0) {
				// Items go out in list order, and the head stays until delivered or consumed, so a
				// failed consume is retried on a later call.
				invItemYoo prod = INVENT_ITEMS.elementAt(0);
				// Consumables are delivered by yooConsum after the server marks them consumed;
				// other items are reported here at once.
				if (prod.needConsum) {
					debugPrint("startConsume <" + prod.sku + ">");					
					YOOinConsum = true;
					yooConsum(prod.payment_id);
				} else {
					YOOtoGameCallback(prod.nomer, prod.isRestored ? 5 : 0);					
					// Restored items are reported with state 5 and are not sent to analytics.
					if (!prod.isRestored) 	D2DTrackYOOpurchaseEvent(prod);
					INVENT_ITEMS.removeElement(prod);
				}
			} else {
				YOOneedUpdateInv = false;
			}			
		}
	}
	
	// список неконсумабельных продуктов
	private static final Vector<invItemYoo> INVENT_ITEMS = new Vector<invItemYoo>();
	/**
	 * Skus of flag-0 products seen in the inventory; they must not contain commas, since the list
	 * is saved comma-joined.
	 */
	private static Vector<String> KUPLENO = new Vector<String>();
	/**
	 * True until the first inventory load succeeds; on that load every owned flag-0 item is
	 * created with a true third argument.
	 */
	private static boolean firstTime = true;
	
	/**
	 * Stores firstTime and KUPLENO joined by commas, so [a,b] becomes "a,b" and an empty list
	 * becomes an empty string.
	 */
	private static void saveYOOPokup() {
		SharedPreferences prefs = s4eVSE.ONA.getSharedPreferences("yOoPoKuu", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("yOo_ft", firstTime);
		if (KUPLENO.size() == 0) {
			editor.putString("yOo_NonConsumable", "");
		} else {
			String str = "";
			for (int i = 0; i < KUPLENO.size(); i++) {
				if (str.length() > 0)  { str += ","; }
				str += KUPLENO.elementAt(i);
			}
			editor.putString("yOo_NonConsumable", str);
		}
		// commit writes synchronously; this runs only on the inventory worker thread.
		editor.commit();
	}
	
	/**
	 * Missing keys default to firstTime true and an empty list, so a fresh install behaves as a
	 * first run.
	 */
	private static void loadYOOPokup() {
		SharedPreferences prefs = s4eVSE.ONA.getSharedPreferences("yOoPoKuu", Activity.MODE_PRIVATE);
		firstTime = prefs.getBoolean("yOo_ft", true);
		
		KUPLENO.clear();
		String sPok = prefs.getString("yOo_NonConsumable", "");
		if (sPok.length() > 0) {
			String[] pChecked = sPok.split(",");
			if (pChecked.length > 0) {
				for (int i = 0 ; i < pChecked.length; i++) {
					KUPLENO.add(pChecked[i]);
				}
			}
		}
	}
	
	
	//закрузить весь список товаров
	public static void YOOloadVseTov() {
		// YOOprocess stays idle until the catalogue reloads, since detalki is rebuilt
		// on the worker thread.
		YOOstarted = false;
	
		// The requests block, so they run on their own thread, and results reach the game only
		// through the callbacks.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jo = null;
					String requestId = com.jalrorel.game.lod.VseUtils.RandomRequesId();					
					
					try {
						jo = com.jalrorel.game.lod.VseUtils.GetBody(requestId);						
						if (jo == null) {
							debugPrint("loadVseTov() JSONException");
							YOOstateCallback(9);
							return;
						}
						// Every catalogue request asks for language RU and currency RUB, matching
						// the "RUB" stored in each Tovar.
						jo.put("lang", "RU");
						jo.put("currency", "RUB");
					} catch (JSONException e) {
						debugPrint("loadVseTov() JSONException");
						YOOstateCallback(9);
						return;
					}					
					
					String daneti = com.jalrorel.game.lod.VseUtils.Zapros(URL_GET_SHOP_ITEMS, jo.toString(), requestId);
					
					// A null reply counts as failure and is reported as state 9 without touching
					// detalki.
					if (daneti == null) {
						debugPrint("loadVseTov() OSIBKA !!!");
						YOOstateCallback(9);
						return;
					}
					
					jo = new JSONObject(daneti);
					JSONObject items = jo.getJSONObject("items");
					
					JSONArray jsonNames = items.names();
					String prodTov = "";
					Map<String, Tovar> novDetalki = new HashMap<String, Tovar>();
					for (int i = 0; i < jsonNames.length(); i++) {
						String sku = (String) jsonNames.get(i);
						debugPrint(" " + i + ") <" + sku +">");
						// Catalogue entries not listed in tovari are ignored, and nomer is the
						// product's position from YOOinitProp.
						if (tovari.contains(sku)) {
							int nomer = tovari.indexOf(sku);
							JSONObject obj = items.getJSONObject(sku);
							String priceSmall = obj.optString("no_tax_price", "");
							String priceBig = obj.optString("price", "");
							String title = obj.optString("name", "");
							String description = obj.optString("desc", "");
							
							debugPrint("sku = <" + sku + ">");
							debugPrint("no_tax_price = <" + priceSmall +"> (" + priceSmall + ")");
							debugPrint("price = <" + priceBig + "> (" + priceBig + ")");
							debugPrint("name = <" + title +">");
							debugPrint("desc = <" + description +">");
							
							novDetalki.put(sku, new Tovar("RUB", priceBig, priceSmall, title, description));
							
							// собираем список товаров для игры
							if (prodTov.length() > 0)  { prodTov = prodTov + "|"; }							
							// Entries are index:sku:no_tax_price:RUB joined by |, e.g.
							// "0:gems:99:RUB|2:vip:199:RUB", with prices kept as the text the
							// server sent.
							prodTov = prodTov + nomer + ":" + sku + ":" + priceSmall + ":RUB";
						} else {
							debugPrint("YOOloadVseTov  NE NASHLI <" + sku + ">");
						}
					}					
											
					// The map is built aside and swapped in with one assignment to the volatile
					// field, so readers see either the old or the new catalogue, never a partial
					// one.
					detalki = novDetalki;
					
					// The inventory load itself waits for the next YOOprocess call.
					YOOstarted = true;
					
					// теперь загрузка инвенторя
					YOOneedLoadInv = true;
					
					YOOtovariCallback(prodTov);
					YOOstateCallback(0);
					
					debugPrint("YOOloadVseTov  onSuccess ===================");
				} catch (Throwable t) {
					debugPrint("OSIBKA  (" + t.toString());								
					YOOstateCallback(9);
					t.printStackTrace();
				}						
			}
			
		}).start();
	}
	
	/**
	 * Only requests a load; YOOprocess starts it once the catalogue is loaded and no delivery is
	 * pending.
	 */
	public static void YOOgetInvent() {
		YOOneedLoadInv = true;				
	}
	
	/**
	 * Fetches the user's unconsumed payments, rebuilds INVENT_ITEMS and sets YOOneedUpdateInv so
	 * YOOprocess delivers them; when started from YOOprocess, YOOstartedLoadInv is already set.
	 */
	public static void yooGetInventory() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jo = null;
					String requestId = com.jalrorel.game.lod.VseUtils.RandomRequesId();					

					jo = com.jalrorel.game.lod.VseUtils.GetBody(requestId);						
					// Early failures only clear the running flag and send no state callback;
					// YOOneedLoadInv is already false, so nothing retries until a load is
					// requested again.
					if (jo == null) {
						YOOstartedLoadInv = false;
						debugPrint("GetInventory() JSONException");
						return;
					}
					
					String dannie = com.jalrorel.game.lod.VseUtils.Zapros(URL_GET_INVENTORY, jo.toString(), requestId);
					
					if (dannie == null) {	
						YOOstartedLoadInv = false;
						debugPrint("GetInventory() OSIBKA !!!");						
						return;
					}
					
					// Cleared only after a reply arrives, so a failed request keeps the previous
					// list.
					INVENT_ITEMS.clear();
					
					jo = new JSONObject(dannie);					
					debugPrint(" <" + dannie + ">");					
					
					JSONArray payments = jo.getJSONArray("payments");
					debugPrint(" payments = <" + payments.toString() + ">");
					debugPrint(" L = <" + payments.length() + ">");
					
					for (int n = 0; n < payments.length(); ++n) {
						JSONObject item = (JSONObject) payments.get(n);
						debugPrint(" payments.get(" + n + ") = <" + item.toString() +">");
						
						String status = item.optString("status", "");
						debugPrint("status = <" + status + ">");
						// Only payments with status SUCCESS whose item_id is listed in tovari are
						// kept, and the flag at the same position picks the handling.
						if (status.equalsIgnoreCase("SUCCESS")) {		
							String item_id = item.optString("item_id", "");
							debugPrint("item_id = <" + item_id + ">");
							
							String payment_id = item.optString("payment_id", "");
							debugPrint("payment_id = <" + payment_id + ">");
														
							int nomer = tovari.indexOf(item_id);
							if (nomer >= 0) {								
								int res = flagi.elementAt(nomer);
								
								if (res == 0) {
									// не потребляется, запоминаем как купленный
									debugPrint("(1) INVENT_ITEMS.add(new invItemYoo(false, " + item_id + ", " + (firstTime || KUPLENO.contains(item_id)) +", " + nomer + ")");
									// Flag 0: created with a false first argument and a third
									// argument that is true on the first run or when the sku is
									// already in KUPLENO.
									INVENT_ITEMS.add(new invItemYoo(false, item_id, (firstTime || KUPLENO.contains(item_id)), nomer, payment_id));
									// Duplicates are skipped, so a sku appears once in KUPLENO
									// however many payments it has.
									if (!KUPLENO.contains(item_id)) {
										KUPLENO.add(item_id);
									}
								} else if (res == 1) {
									// потребляемый товар
									debugPrint("(2) INVENT_ITEMS.add(new invItemYoo(true, " + item_id + ", " + firstTime +", " + nomer + ")");
									// Flag 1: always created with first argument true and third
									// false, so YOOprocess sends it to yooConsum before delivery.
									INVENT_ITEMS.add(new invItemYoo(true, item_id, false, nomer, payment_id));
								} else if (res == 2) {
									// действует неделю с момента покупки
									boolean zabrat = false;
									String kupluli = item.optString("created_utc", "");
									debugPrint("kupuli = <" + kupluli + ">");
									
									// A missing or shorter date leaves zabrat false, so the item
									// stays active.
									if (kupluli.length() >= 19) {
										
										SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);					        	

										Date date1 = null; 
										// Parsed in the device's default time zone; a
										// ParseException lands in the outer catch and aborts the
										// whole load with state 9.
										date1 = curFormater.parse(kupluli);
										debugPrint("date1 = " + curFormater.format(date1));										
									
										GregorianCalendar calendar = new GregorianCalendar();
										TimeZone tZone = calendar.getTimeZone();
				
										// смещение часового пояса устройства
										int mGMTOffset = tZone.getRawOffset();
										if (tZone.inDaylightTime(new Date(System.currentTimeMillis()))){
											mGMTOffset = mGMTOffset + (int) AlarmManager.INTERVAL_HOUR;
										}								
										debugPrint("!!! mGMTOffset = " + mGMTOffset);
										
										// The limit is the parsed time plus that offset plus 7 ×
										// 86,400,000 = 604,800,000 ms.
										if (System.currentTimeMillis() > date1.getTime() + mGMTOffset + AlarmManager.INTERVAL_DAY * 7) {
											// прошло неделю
											zabrat = true;
											debugPrint("ZABRAT!!!");
										}
									}
									
									// Both branches pass true as the third argument; only an
									// expired item gets a true first argument.
									if (zabrat) {										
										debugPrint("(3) INVENT_ITEMS.add(new invItemYoo(true, " + item_id + ", " +  nomer + ")");
										INVENT_ITEMS.add(new invItemYoo(true, item_id, true, nomer, payment_id));
									} else {
										debugPrint("(4) INVENT_ITEMS.add(new invItemYoo(false, " + item_id + ", " + nomer + ")");
										INVENT_ITEMS.add(new invItemYoo(false, item_id, true, nomer, payment_id));										
									}
								}
							}							
						}
					}
					
					// Reached only after a full parse, so firstTime stays true until a load
					// succeeds.
					firstTime = false;
					saveYOOPokup();
					
					YOOneedUpdateInv = INVENT_ITEMS.size() > 0;
					
					// Cleared after YOOneedUpdateInv is set, so YOOprocess cannot start another
					// load before delivery.
					YOOstartedLoadInv = false;
					debugPrint("getInventCB  onSuccess ----------------------");

				} catch (Throwable t) {	
					YOOstateCallback(9);
					YOOstartedLoadInv = false;
					debugPrint("OSIBKA  (" + t.toString());								
					t.printStackTrace();
				}						
			}
			
		}).start();
	}
	
	/**
	 * Gates every debugPrint and the list dumps in YOOinitProp.
	 */
	private static boolean needLog = false;
	
	private static final String URL_CONSUME_ITEM = "/payment/mark_consumed";
	private static final String URL_GET_INVENTORY = "/payment/my_nonconsumed";
	private static final String URL_NEW_PAYMENT = "/payment/new";
	private static final String URL_GET_SHOP_ITEMS = "/shop_items";
	
	private static final String TAG = yooMy.class.getSimpleName();
	
	/**
	 * Product ids in YOOinitProp order; positions are the product numbers exchanged with the game.
	 */
	private static Vector<String> tovari = new Vector<String>();
	/**
	 * Flag for the product at the same position: 0 kept, 1 consumable, 2 expires a week after
	 * purchase.
	 */
	private static Vector<Integer> flagi = new Vector<Integer>();
	
	public static void debugPrint(String tt) {
		if (needLog) 
			Log.i(TAG, "!!! " + tt);
	}

	
	// запускаем покупку - получаем от ЯКассы токен
	public static void YOOstartPurchase(int product, String email) {
		debugPrint("YOOstartPurchase <" + product + "> <" + email + ">");
		
		// Addresses of six or more characters are kept, and anything shorter means no user_email
		// is sent; this runs before the lock check, so a refused call still replaces emal.
		if (email.length() > 5) {
			emal = email;
		} else {
			emal = null;
		}		
				
		if (YOOlock) {
			// идёт другая транзакция
			return;
		}
		
		// product must be a valid index into tovari, or this throws before the lock is taken.
		String sku = tovari.elementAt(product);
		YOOlock = true;
		
		debugPrint("YOOstartPurchase ------------> YMoneyTokenizeActivity.Tokenize");		
		
		if (detalki.containsKey(sku)) {
			Tovar tov = detalki.get(sku);				
			
			// The price passed is cenaBig narrowed to float; the lock stays held until
			// TokenCanceled or the end of the yooKupit_ thread.
			YMoneyTokenizeActivity.Tokenize(s4eVSE.ONA, sku,
					tov.name, tov.descr,
		            (float) tov.cenaBig, false);
		} else {
			// нет данных о товаре - разлочиваемся
			YOOlock = false;
		}
	}

	/**
	 * Sends the token to the server to create a payment; every path out of the thread releases
	 * YOOlock.
	 */
	public static void yooKupit_(final String sku, final String payment_token, final String pyment_method) {
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jo = null;
					String requestId = com.jalrorel.game.lod.VseUtils.RandomRequesId();					

					try {
						jo = com.jalrorel.game.lod.VseUtils.GetBody(requestId);						
						if (jo == null) {
							YOOlock = false;
							debugPrint("yooKupit() JSONException");
							return;
						}
						jo.put("lang", "RU");
						jo.put("currency", "RUB");
						jo.put("item_id", sku);
						if (emal != null) {
							jo.put("user_email", emal);
						}						
						jo.put("payment_token", payment_token);
						jo.put("payment_method", pyment_method);
						
						debugPrint("yooKupit() advertising_id = <" + com.jalrorel.game.lod.VseUtils.googleAdID + 
								"&" + s4eVSE.analyticsId + ">");
						// Sent as the two ids joined by "&".
						jo.put("advertising_id", com.jalrorel.game.lod.VseUtils.googleAdID + 
								"&" + s4eVSE.analyticsId);
						jo.put("country", "RU");
						
					} catch (JSONException e) {
						YOOlock = false;
						debugPrint("yooKupit() JSONException");
						return;
					}					
					
					String dannie = com.jalrorel.game.lod.VseUtils.Zapros(URL_NEW_PAYMENT, jo.toString(), requestId);
					
					if (dannie == null) {
						YOOlock = false;
						debugPrint("yooKupit() OSIBKA !!!");	
						return;
					}
					
					// ответ на запрос покупки
					jo = new JSONObject(dannie);		
					debugPrint("response = <" + dannie + ">");
					
					String ans = jo.optString("status", "");
					String confirm_url = jo.optString("confirm_url", "");
					String payment_id = jo.optString("payment_id", "");
					
					debugPrint("status = <" + ans + ">");
					debugPrint("confirm_url = <" + confirm_url + ">");										
					debugPrint("payment_id = <" + payment_id + ">");
					
					// A PENDING reply with a confirm_url longer than five characters opens that
					// URL; onActivityResult later requests an inventory reload.
					if (confirm_url.length() > 5 &&
						ans.equalsIgnoreCase("PENDING")) {
						// подтверждение платежа в браузере
						Intent browserIntent = new Intent();	 
				        browserIntent.setAction(Intent.ACTION_VIEW); 
				        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);         
				        browserIntent.setData(Uri.parse(confirm_url));	        
				        // Started from the worker thread, with the result routed to
				        // onActivityResult under RC_PAYSTATION.
				        s4eVSE.ONA.startActivityForResult(browserIntent, RC_PAYSTATION);
				        
				        SystemClock.sleep(10);
				        YOOlock = false;
					} else if (ans.equalsIgnoreCase("SUCCESS")) {
						// уже купили - форсим обновление инвенторя
						YOOneedLoadInv = true;
						YOOlock = false;						
					} else {
						// Any other status ends the purchase with no callback.
						YOOlock = false;	
					}																			
				} catch (Throwable t) {
					// free lock
					YOOlock = false;					
					debugPrint("OSIBKA  (" + t.toString());								
					t.printStackTrace();
				}						
			}
			
		}).start();		
	}
	
	// токен отменен - разлочиваемся
	public static void TokenCanceled(String data) {
		YOOlock = false;
		debugPrint("TokenCanceled(" + data + ")");
	}
	
	public static String emal = null;
	
	/**
	 * data must hold at least three comma-separated fields, token, payment method and sku in that
	 * order; extra fields are ignored.
	 */
	public static void TokenReceived(String data) {
		debugPrint("TokenReceived(" + data +")");
		
		String arr[] = data.split(",");
		
		String payment_token = arr[0];		
		String pyment_method = arr[1];
		String sku = arr[2];
			
		// гибрид покупки: перехват токена и покупка с ним на сервере
		yooKupit_(sku, payment_token, pyment_method);
	}
	
	//новый вызов платежки
	public static void onActivityResult(int requestCode, int responseCode, Intent data) {
		debugPrint("onActivityResult " + requestCode);
		
		// Any responseCode counts: state 10 goes to the game and an inventory reload is requested.
		if (requestCode == RC_PAYSTATION) {
			YOOstateCallback(10);
			YOOneedLoadInv = true;
		}
	}
		
	/**
	 * Marks one payment consumed on the server, then delivers the head of INVENT_ITEMS; YOOprocess
	 * passes the head's payment_id, so the head is the item this request is for.
	 */
	public static void yooConsum(final String pay_id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jo = null;
					String requestId = com.jalrorel.game.lod.VseUtils.RandomRequesId();					

					try {
						jo = com.jalrorel.game.lod.VseUtils.GetBody(requestId);	
						
						// On failure the head stays and YOOinConsum clears, so YOOprocess retries
						// the same item.
						if (jo == null) {
							YOOinConsum = false;
							debugPrint("yooConsum() JSONException");
							return;
						}
						jo.put("payment_id", pay_id);
					} catch (JSONException e) {
						YOOinConsum = false;
						debugPrint("yooConsum() JSONException");
						return;
					}					
					
					String dannie = com.jalrorel.game.lod.VseUtils.Zapros(URL_CONSUME_ITEM, jo.toString(), requestId);
					
					if (dannie == null) {
						YOOinConsum = false;
						debugPrint("yooConsum() OSIBKA !!!");
						return;
					}
					
					// A malformed reply throws here and leaves the head in place for a retry.
					jo = new JSONObject(dannie);					
						
					if (INVENT_ITEMS.size() > 0) {
						invItemYoo prod = INVENT_ITEMS.elementAt(0);						
						// Items with isRestored set are removed without a callback or analytics;
						// in this branch the state sent is always 0.
						if (!prod.isRestored) {	
							YOOtoGameCallback(prod.nomer, prod.isRestored ? 5 : 0);						
							D2DTrackYOOpurchaseEvent(prod);
						}
						INVENT_ITEMS.removeElement(prod);
					}
					
					YOOinConsum = false;
				} catch (Throwable t) {	
					YOOinConsum = false;
					debugPrint("OSIBKA  (" + t.toString());								
					t.printStackTrace();
				}						
			}
			
		}).start();
	}
	
	/**
	 * Logs a purchase valued at cenaSmall; an unknown sku logs nothing, and any exception is
	 * swallowed.
	 */
	public static void FirebaseTrackYOOpurchaseEvent(String sku, String priceCurrencyCode){
        try {
            if (detalki.containsKey(sku)) {            	
            	
                Bundle params = new Bundle();                
                
                params.putString(FirebaseAnalytics.Param.CONTENT, sku);
                params.putDouble(FirebaseAnalytics.Param.VALUE, detalki.get(sku).cenaSmall);
                params.putString(FirebaseAnalytics.Param.CURRENCY, priceCurrencyCode);
                
                FirebaseAnalytics.getInstance(s4eVSE.ONA).logEvent(FirebaseAnalytics.Event.PURCHASE, params);
            }
        } catch (Exception e) {
        }
    }

	/**
	 * Reports a real-money payment with the payment id, cenaSmall, the sku and RUB; skus absent
	 * from detalki are skipped and exceptions swallowed.
	 */
	public static void D2DTrackYOOpurchaseEvent(invItemYoo prod){
		
		String sku = prod.sku;
		
        try {
            if (detalki.containsKey(sku)) {                            
            	DTDAnalytics.INSTANCE.realCurrencyPayment(prod.payment_id, detalki.get(sku).cenaSmall, prod.sku, "RUB");
            }
        } catch (Exception e) {
        }
    }	
	
	/**
	 * Volatile because YOOloadVseTov replaces it from a worker thread while purchase and analytics
	 * code read it.
	 */
	public static volatile Map<String, Tovar> detalki = new HashMap<String, Tovar>();
}
