package com.jalrorel.game.lod;

import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.UUID;

/**
 * The shop server's client. The user is this install, known by its Android id. The server's base
 * URL is base_url in assets/shop.properties.
 */
public final class VseUtils
{
	private static final String SETTINGS = "shop.properties";

	/** Play services' advertising id, "" until getIdThread has it. */
	public static String googleAdID = "";
	private static String baseUrl = null;

	/**
	 * Throws when no activity is up yet.
	 */
	public static String gettUserId()
	{
		return Settings.Secure.getString(s4eVSE.ONA.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean estUserId()
	{
		try
		{
			String uid = gettUserId();
			return uid != null && uid.length() > 0;
		}catch(Exception _ex)
		{
			return false;
		}
	}

	/**
	 * Play services may not answer on the main thread, so the id is fetched on a thread of its own.
	 */
	public static void getIdThread()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(s4eVSE.ONA);
					if(info.getId() != null)googleAdID = info.getId();
				}catch(Throwable _t)
				{ }
			}
		}).start();
	}

	public static String RandomRequesId()
	{
		return UUID.randomUUID().toString();
	}

	/**
	 * The fields every shop request starts with; null when there is no user id.
	 */
	public static JSONObject GetBody(String requestId)
	{
		if(!estUserId())return null;
		try
		{
			JSONObject jo = new JSONObject();
			jo.put("user_id", gettUserId());
			jo.put("request_id", requestId);
			return jo;
		}catch(JSONException _ex)
		{
			return null;
		}
	}

	/**
	 * POSTs the JSON body to the shop server. Returns the response body, or null on any failure or
	 * on any answer but 200.
	 */
	public static String Zapros(String path, String jsonBody, String requestId)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setRequestProperty("X-Request-Id", requestId);
			OutputStream os = conn.getOutputStream();
			os.write(jsonBody.getBytes("UTF-8"));
			os.close();
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)return null;
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while((n = is.read(buf)) > 0)baos.write(buf, 0, n);
			is.close();
			return baos.toString("UTF-8");
		}catch(Exception _ex)
		{
			return null;
		}finally
		{
			if(conn != null)conn.disconnect();
		}
	}

	private static synchronized String getBaseUrl() throws java.io.IOException
	{
		if(baseUrl == null)
		{
			Properties p = new Properties();
			InputStream is = s4eVSE.ONA.getAssets().open(SETTINGS);
			try
			{
				p.load(is);
			}finally
			{
				is.close();
			}
			baseUrl = p.getProperty("base_url");
		}
		return baseUrl;
	}
}
