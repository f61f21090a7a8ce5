/*
 * Keeps the current user's record (userId, loginTime, registerTime) in memory and in an encoded
 * file, and queues login, cheater, JSON-data and email requests to the server. A login runs
 * setUserId, which calls setUserIdInternal to refresh or replace the record, notify listeners and
 * save it. It then queues the record as userLogin and sends any email held by setEmail. The record
 * is loaded lazily from the file on first read, and logoutCurrentUser clears it and deletes the
 * file.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSArchive;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSServerData;
import games.my.mrgs.MRGSUser;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

import java.io.File;
import java.util.UUID;

import kotlinx.coroutines.flow.SharedFlow;

import org.json.JSONException;
import org.json.JSONObject;

public final class MRGSUsersImpl extends MRGSUsers
{
	private static final String _extension = ".properties";
	private String nickname;
	/**
	 * Empty means not loaded yet or no user, so each read retries loading the file.
	 */
	private Optional<MRGSMap> currentUserInfo = Optional.empty();
	/**
	 * Email set before any user existed; setUserId sends it once after login.
	 */
	private String currentEmail = null;
	/**
	 * Emits the new id on each call to setUserIdInternal that passes the empty check, and null on
	 * logout.
	 */
	private final MRGSUsersKt kt = new MRGSUsersKt();

	public SharedFlow<String> getOnUserChangedEvent()
	{
		return kt.getOnUserChangedEvent();
	}

	@Override
	public String getCurrentUserId()
	{
		return getCurrentUserIdOptional()
				.orElseGet(() ->
				{
					MRGSLog.d("MRGSUsers#getCurrentUserId user is null");
					return null;
				});
	}

	@Override
	public Optional<String> getCurrentUserIdOptional()
	{
		return getCurrentUserInfoOptional().map(mrgsMap -> (String) mrgsMap.get("userId"));
	}

	/**
	 * Set (save and send to server) user info.
	 *
	 * @param userId id of user
	 */
	@Override
	public void setUserId(final String userId)
	{
		synchronized(this)
		{
			// True only after a successful save, which needs a present record, so get() below
			// cannot fail; a failed write skips every server step.
			if (setUserIdInternal(userId))
			{
				sendUserInfo(currentUserInfo.get());
				MRGSIntegrationCheck.getInstance().userAuthorizationSuccessful();
				// Sends the email held from before login, then clears it so it goes out only once.
				sendEmail(currentEmail);
				currentEmail = null;
			}
			else
				MRGSLog.d("MRGSUsers#setUserId returned false");
		}
	}

	@Override
	public String getNickname()
	{
		return nickname;
	}

	@Override
	public void setNickname(final String nickname)
	{
		this.nickname = nickname;
	}

	/**
	 * Set user`s id (save locally).
	 *
	 * @param userId id of user
	 */
	@SuppressWarnings("UnusedReturnValue")
	boolean setUserIdInternal(final String userId)
	{
		MRGSLog.d("MRGSUsers.setUserId: " + userId);
		if (MRGSStringUtils.isEmpty(userId))
		{
			MRGSLog.error("userId must not be null or empty");
			return false;
		}

		// userId is non-empty here, so a missing record never matches and takes the new-entry
		// branch.
		final String currentUserId = getCurrentUserIdOptional().orElse("");
		// Same user: only loginTime moves to now, so registerTime keeps the first login's time.
		if (currentUserId.equals(userId))
		{
			currentUserInfo
					.ifPresent(userInfo -> userInfo.setObject("loginTime", MRGS.timeUnix()));
		}
		else
		{
			// A different id replaces the old record, with login and register times both set to
			// now.
			currentUserInfo = Optional.of(createUserEntry(userId));
		}
		// Listeners hear the id even when it is unchanged, and before the save, whose result only
		// sets the return value.
		kt.notifyUserChanged(userId);
		return saveUsersInfo(currentUserInfo);
	}

	private MRGSMap createUserEntry(final String userId)
	{
		MRGSLog.function();
		final MRGSMap userInfo = new MRGSMap();
		userInfo.addObject("userId", userId);
		userInfo.addObject("loginTime", MRGS.timeUnix());
		userInfo.addObject("registerTime", MRGS.timeUnix());
		return userInfo;
	}

	/**
	 * Save MRGSMap to file.
	 *
	 * @param usersInfoOptional data to save
	 * @return true if the data was written to the file
	 */
	@SuppressWarnings({"SameReturnValue", "SynchronizeOnNonFinalField"})
	synchronized boolean saveUsersInfo(final Optional<MRGSMap> usersInfoOptional)
	{
		if (!usersInfoOptional.isPresent())
		{
			MRGSLog.error("can`t save, usersInfo is null");
			return false;
		}
		try
		{
			final MRGSMap userInfo = usersInfoOptional.get();
			// Archive, then MRGS.encode with the MRGSDefine key, then write the file; loadUserInfo
			// undoes these steps with the same key, so both must change together. Any exception
			// returns false.
			final MRGSArchive userInfoArchive = MRGSArchive.archiveWithObject(userInfo);
			final byte[] archiveData = userInfoArchive.encodeObject();
			final byte[] encryptData =
					MRGS.encode(archiveData, MRGSDefine.show_encript_string(
							MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes());
			return MRGSFileManager.writeFile(encryptData, getUserInfoPath());
		}
		catch (final Exception e)
		{
			MRGSLog.error("can`t save, usersInfo is null " + e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Sending user info to server.
	 */
	private void sendUserInfo(final MRGSMap userInfo)
	{
		MRGSLog.function();
		MRGSMap params = new MRGSMap();
		// The action goes in the GET part and the whole record under user in the POST part; the
		// request is only queued, and server data is reloaded after it.
		params.addObject("GET", new MRGSMap("action", "userLogin"));
		MRGSMap post = new MRGSMap();
		post.addObject("user", userInfo);
		params.addObject("POST", post);
		MRGSTransferManager.addToSendingBuffer(params);
		MRGSServerData.getInstance().loadData();
	}


	/**
	 * Get current user info. If user info does not exists, returns null.
	 *
	 * @return user info
	 */
	@Override
	public MRGSUser getCurrentUser()
	{
		final MRGSMap userData = getCurrentUserInfoOptional().orElse(null);
		if (userData == null)
		{
			MRGSLog.d("MRGSUsers#getCurrentUser user is null");
			return null;
		}
		return MRGSUserImpl.from(userData);
	}

	private Optional<MRGSMap> getCurrentUserInfoOptional()
	{
		// Double-checked load: the outer check skips the lock once a record exists, and the inner
		// one stops two threads from both reading the file.
		if (!currentUserInfo.isPresent())
		{
			synchronized(this)
			{
				if (!currentUserInfo.isPresent())
					currentUserInfo = loadUserInfo();
			}
		}
		return currentUserInfo;
	}

	/**
	 * Loading current user info.
	 *
	 * @return current user info
	 */
	@SuppressWarnings("unchecked")
	Optional<MRGSMap> loadUserInfo()
	{
		try
		{
			final byte[] encryptUsersInfo = MRGSFileManager.readFile(getUserInfoPath());
			if(encryptUsersInfo == null)
				return Optional.empty();
			final byte[] decryptUsersInfo = MRGS.decode(encryptUsersInfo,
					MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes());
			// A failed decode, a decoded object that is not an MRGSMap (caught as an exception) or
			// a null object all give an empty result.
			if (decryptUsersInfo != null)
			{
				final MRGSArchive archiveUsersInfo = MRGSArchive.archiveWithData(decryptUsersInfo);
				return Optional.ofNullable((MRGSMap) archiveUsersInfo.decodeObject());
			}
		}
		catch (final Exception e)
		{
			MRGSLog.error("MRGSUsers loadUsersInfo error decoding userinfo", e);
		}
		return Optional.empty();
	}

	/**
	 * This method removes the current user`s data and the MRGSUsers field userId.
	 */
	@Override
	public void logoutCurrentUser()
	{
		synchronized(this)
		{
			// Memory is cleared before the file is deleted, so later reads find nothing and stay
			// empty; the delete result is ignored.
			nickname = null;
			currentUserInfo = Optional.empty();
			resetUserInfo();
			kt.notifyUserChanged(null);
		}
	}

	/**
	 * This method remove all info about user`s locally
	 */
	@SuppressWarnings("UnusedReturnValue")
	private boolean resetUserInfo()
	{
		File usersFile = new File(getUserInfoPath());
		return usersFile.delete();
	}

	/**
	 * Method generate random id.
	 */
	@Override
	public String generateUserIdentifier()
	{
		return MRGS.md5(UUID.randomUUID().toString());
	}

	/**
	 * Reports the current user as a cheater.
	 */
	@Override
	public void markUserAsCheater(final int want, final int have)
	{
		markUserAsCheater(want, have, null);
	}

	/**
	 * Reports the current user as a cheater.
	 *
	 * @param comment cheater comment (i.e. why)
	 */
	@Override
	public void markUserAsCheater(final int want, final int have, final String comment)
	{
		MRGSMap params2Send = new MRGSMap();
		MRGSMap params = new MRGSMap();
		params.addObject("want", want);
		params.addObject("have", have);
		// The two-argument overload passes null, so its request carries only want and have.
		if(comment != null)
			params.addObject("comment", comment);
		params2Send.put("GET", new MRGSMap("action", "userCheater"));
		params2Send.put("POST", new MRGSMap("params", params));
		MRGSTransferManager.addToSendingBuffer(params2Send);
	}

	/**
	 * Method for sending json to the server.
	 *
	 * @param data json from user
	 */
	@Override
	public void sendUserJsonData(final String data)
	{
		// Null or empty data sends nothing; without a current user the userId field is empty.
		if(!MRGSStringUtils.isEmpty(data))
		{
			MRGSMap params2Send = new MRGSMap();
			MRGSMap params = new MRGSMap();
			params.addObject("userId", getCurrentUserIdOptional().orElse(""));
			params.addObject("jsonDada", data);
			params2Send.put("GET", new MRGSMap("action", "userJsonData"));
			params2Send.put("POST", params);
			MRGSTransferManager.addToSendingBuffer(params2Send);
		}
	}

	@Override
	public void setEmail(final String email)
	{
		// An empty email is ignored. With a current user it is sent now; otherwise it is held
		// until setUserId, replacing any email held earlier.
		if(MRGSStringUtils.isEmpty(email))
			return;
		synchronized(this)
		{
			if(MRGSStringUtils.isNotEmpty(getCurrentUserId()))
				sendEmail(email);
			else
			{
				MRGSLog.vp("User email saved to send after login");
				currentEmail = email;
			}
		}
	}

	String getUserInfoPath()
	{
		return MRGSFileManager.getPastboardPath() + "mrgsuser" + _extension;
	}

	private void sendEmail(final String email)
	{
		if(MRGSStringUtils.isEmpty(email))
			return;
		MRGSLog.vp("Sending user email");
		// The body is built in the device-id callback, so userId is read when that callback runs,
		// not when sendEmail is called.
		MRGSDevice.getInstance().getOpenUDID(openUDID ->
		{
			try
			{
				final JSONObject jsonEmail = new JSONObject();
				jsonEmail.put("email", email);
				jsonEmail.put("userId", getCurrentUserId());
				jsonEmail.put("deviceId", openUDID);
				final MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
				final MRGSHost host = service.getHost();
				final String appId = MRGSApplication.getInstance().getAppId();
				// The request is queued in TransferManager's buffer; a JSON error drops the email
				// with only a debug log.
				final String url = host.makeEndpoint(appId, "email/add/");
				final HttpRequest request = new HttpRequest.Builder()
						.url(url)
						.post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, jsonEmail.toString()))
						.build();
				TransferManager.addRequestToBuffer(request);
			}
			catch(JSONException jsonException)
			{
				MRGSLog.d("MRGSUsers can't send email: " + jsonException.getMessage());
			}
		});
	}
}
