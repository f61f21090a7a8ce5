/*
 * Immutable snapshot of one user record, read from an MRGSMap under the keys userId, loginTime and
 * registerTime and written back by toMap under the same keys, so a map passed through from() and
 * then toMap() keeps its key layout.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUser;

public final class MRGSUserImpl implements MRGSUser
{
	private final String userId;
	private final int loginTime;
	private final int registrationTime;

	MRGSUserImpl(final MRGSMap source)
	{
		userId = (String) source.get("userId");
		// Missing times fall back to 0, and the cast expects any stored value to be an Integer.
		loginTime = (Integer) source.get("loginTime", 0);
		registrationTime = (Integer) source.get("registerTime", 0);
	}

	public static MRGSUser from(final MRGSMap source)
	{
		return new MRGSUserImpl(source);
	}

	@Override
	public String getUserId()
	{
		return userId;
	}

	@Override
	public int getLoginTime()
	{
		return loginTime;
	}

	@Override
	public int getRegistrationTime()
	{
		return registrationTime;
	}

	@Override
	public MRGSMap toMap()
	{
		MRGSMap userInfo = new MRGSMap();
		userInfo.addObject("userId", userId);
		userInfo.addObject("loginTime", loginTime);
		userInfo.addObject("registerTime", registrationTime);
		return userInfo;
	}

	@Override
	public String toString()
	{
		return "MRGSUser{" +
				"userId='" + userId + '\'' +
				", loginTime=" + loginTime +
				", registrationTime=" + registrationTime +
				'}';
	}
}
