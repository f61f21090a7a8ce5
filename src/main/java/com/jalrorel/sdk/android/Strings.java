package com.jalrorel.sdk.android;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The app's property table. readFile loads a property file from the app's assets; in UTF read
 * mode the file is read as UTF-8, otherwise as ISO-8859-1 like Properties.load.
 */
public final class Strings {
	private static final Properties properties = new Properties();
	private static boolean utfReadMode = true;

	private Strings() {
	}

	public static void reset() {
		synchronized (properties) {
			properties.clear();
		}
	}

	public static void setUTFReadMode(boolean utf) {
		utfReadMode = utf;
	}

	/**
	 * Names that the code keeps in hidden form are decoded here. This build ships no decoder: it
	 * gives null, so a read of such a name fails as a missing file does.
	 */
	public static String utfBytes2String(byte[] bytes, boolean utf) {
		return null;
	}

	/**
	 * Loads the property file fileName into the table. A null stream means the file is opened from
	 * the running activity's assets, a null charset the one of the read mode, a null target this
	 * class's table.
	 */
	public static void readFile(String fileName, InputStream in, Charset charset, Properties target) throws IOException {
		if (fileName == null) throw new IOException("no file name");
		if (in == null) {
			Activity activity = HCApplication.getInstance();
			if (activity == null) throw new IOException("no activity to read " + fileName + " from");
			in = activity.getAssets().open(fileName);
		}
		if (charset == null) charset = utfReadMode ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
		if (target == null) target = properties;
		try {
			synchronized (target) {
				target.load(new InputStreamReader(in, charset));
			}
		} finally {
			in.close();
		}
	}

	public static String getProperty(String key) {
		synchronized (properties) {
			return properties.getProperty(key);
		}
	}

	/** "true" and "1" are true, any other value false; a missing key gives defaultValue. */
	public static boolean getProperty(String key, boolean defaultValue) {
		String value = getProperty(key);
		if (value == null) return defaultValue;
		value = value.trim();
		return value.equalsIgnoreCase("true") || value.equals("1");
	}
}
