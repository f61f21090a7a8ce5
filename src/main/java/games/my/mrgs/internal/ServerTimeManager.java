package games.my.mrgs.internal;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;

import java.util.Date;

/**
 * Tracks server time as an offset from elapsedRealtime, which keeps counting regardless of
 * wall-clock changes. A second offset from the wall clock serves as fallback.
 */
public final class ServerTimeManager extends ContextWrapper
{
	private static final String CACHED_DELTA_PREFS = "mrgs_server_time_delta";
	private static final String BOOT_TIME_KEY = "boot";
	private static final String REALTIME_DELTA_KEY = "realtime";
	private static final String BACKUP_DELTA_KEY = "wall";

	/**
	 * Seconds of tolerance when matching boot times, since each computation reads two clocks
	 * separately and truncates to whole seconds.
	 */
	private static final long BOOT_TIME_DETECTION_ALLOWANCE = 5L;

	private static ServerTimeManager INSTANCE = null;

	private volatile double serverTimeDelta = Double.NaN;
	private volatile double backupDelta = Double.NaN;

	private ServerTimeManager()
	{
		super(null);
	}

	private ServerTimeManager(@NonNull Context base)
	{
		super(base);
	}

	@NonNull
	public static synchronized ServerTimeManager getInstance(@NonNull Context context)
	{
		ServerTimeManager singleton = INSTANCE;
		if (singleton == null)
		{
			// Only the application context is held, so the singleton does not keep the caller's
			// context.
			final Context appContext = context.getApplicationContext();
			singleton = new ServerTimeManager(appContext);
			INSTANCE = singleton;
		}
		return singleton;
	}

	/**
	 * Returns server time in seconds since 1970. The time is approximate.
	 *
	 * @return server time in seconds since 1970 or {@code 0} if server time was not provided
	 */
	public long getServerTime()
	{
		final double cachedDelta = getCachedDelta();
		// NaN means no server time is known for the current boot.
		if (Double.isNaN(cachedDelta))
			return 0L;
		return computeTime(cachedDelta);
	}

	private double getCachedDelta()
	{
		double delta = serverTimeDelta;
		if (Double.isNaN(delta))
		{
			synchronized(this)
			{
				delta = serverTimeDelta;
				if (Double.isNaN(delta))
				{
					delta = loadCachedDeltas();
					serverTimeDelta = delta;
				}
			}
		}
		return delta;
	}

	private static long computeTime(double bootTimeDelta)
	{
		// E.g. elapsedRealtime 3,600,000 ms with delta 1,700,000,000 s gives 1,700,003,600 s.
		return (long) (SystemClock.elapsedRealtime() / 1000d + bootTimeDelta);
	}

	/**
	 * Convenient method that can be used to get server time in seconds since 1970 as an integer.
	 *
	 * @return server time in seconds since 1970 accurate up to 1 second
	 */
	public int getInaccurateServerTime()
	{
		final long preciseTime = getServerTime();
		if (preciseTime != 0)
			return (int) preciseTime;
		// Falls back to wall clock plus backup delta. If that delta is still NaN, (int) NaN is 0
		// and plain device time is returned.
		return MRGS.timeUnix() + (int) backupDelta;
	}

	/**
	 * Stores the delta between the given server time and the device clocks.
	 * A delta differing by no more than a second from the current one is ignored.
	 *
	 * @param serverTime server time in seconds since 1970
	 */
	public synchronized void setServerTime(long serverTime)
	{
		final double deltaSeconds = serverTime - SystemClock.elapsedRealtime() / 1000d;
		final double backupDelta = serverTime - System.currentTimeMillis() / 1000d;
		final double currentDelta = this.serverTimeDelta;
		final boolean hadDelta = !Double.isNaN(currentDelta);
		// A change of at most one second counts as the same delta, and the earlier value is kept.
		if (hadDelta && Math.abs(currentDelta - deltaSeconds) <= 1d)
		{
			// Duplicate delta
			return;
		}

		this.serverTimeDelta = deltaSeconds;
		this.backupDelta = backupDelta;

		// Persisted only when no delta existed before, neither set nor loaded; later corrections
		// stay in memory.
		if (!hadDelta)
		{
			MRGSLog.d("Saving server time delta: " + (long) deltaSeconds);
			getSharedPreferences(CACHED_DELTA_PREFS, MODE_PRIVATE)
					.edit()
					.putLong(BOOT_TIME_KEY, getCurrentBootTime())
					.putLong(REALTIME_DELTA_KEY, (long) deltaSeconds)
					.putLong(BACKUP_DELTA_KEY, (long) backupDelta)
					.apply();
		}
	}

	/**
	 * Load the precomputed savedDelta of real time from the device`s boot time.
	 * This delta corresponds to the server time.
	 *
	 * @return time delta or {@code Double.NaN}
	 */
	private double loadCachedDeltas()
	{
		final SharedPreferences preferences = getSharedPreferences(CACHED_DELTA_PREFS, MODE_PRIVATE);
		if (preferences.contains(BOOT_TIME_KEY))
		{
			// The backup delta is restored even when the boot check below fails, since it is
			// relative to the wall clock.
			backupDelta = preferences.getLong(BACKUP_DELTA_KEY, 0L);
			final long bootTime = preferences.getLong(BOOT_TIME_KEY, 0L);
			final long savedDelta = preferences.getLong(REALTIME_DELTA_KEY, 0L);
			// elapsedRealtime restarts on reboot, which makes a delta from an earlier boot
			// meaningless. That case yields NaN.
			if (Math.abs(bootTime - getCurrentBootTime()) < BOOT_TIME_DETECTION_ALLOWANCE)
			{
				MRGSLog.d("Cached time delta: " + savedDelta + ". Now is " + new Date(computeTime(savedDelta) * 1000L));
				return savedDelta;
			}
		}
		return Double.NaN;
	}

	/**
	 * Returns the device`s boot time in seconds since 1970.
	 * As {@link SystemClock#elapsedRealtime()}
	 * these are always relative to the last device reboot.
	 *
	 * @return device`s boot time in seconds since 1970
	 */
	private long getCurrentBootTime()
	{
		final long wallClock = System.currentTimeMillis();
		final long realtimeClock = SystemClock.elapsedRealtime();
		// E.g. wall clock 1,700,000,000,000 ms and realtime 3,600,000 ms give boot time
		// 1,699,996,400 s.
		return (wallClock - realtimeClock) / 1000L;
	}
}
