/*
 * Static helpers for maps: read a value with a fallback, and put only non-null values.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;

import java.util.Map;

public final class MapUtils
{
	private MapUtils()
	{
	}

	public static <T> T get(final MRGSMap source,
							final String key,
							final T defaultValue)
	{
		try
		{
			final Object result = source.valueForKey(key);
			// The cast is unchecked, so a wrong type fails at the caller, not here.
			return result != null ? (T) result : defaultValue;
		}
		catch (Throwable ignored)
		{
			return defaultValue;
		}
	}

	public static <T> T putOpt(final Map<String, T> source,
							   final String key,
							   final T value)
	{
		if (value != null)
			return source.put(key, value);
		return null;
	}
}
