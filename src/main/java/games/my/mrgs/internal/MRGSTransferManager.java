/*
 * Queues outgoing API requests in memory and delivers them from one low-priority background
 * thread, which wakes every few seconds or when signalled. Metric requests are held back and
 * merged into one batch request. Other requests are stamped with device, app and user fields and
 * put in the shared pending list, at the front when marked to send now. Each send cycle moves the
 * pending list into the running queue, posts each item synchronously over HTTP, reports results to
 * the delegate and requeues failures unless told not to. While paused, sending continues briefly,
 * and pending plus running requests are saved to a file that the thread reloads on start.
 */
package games.my.mrgs.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSCrashReports;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.api.HostProvider;
import games.my.mrgs.internal.api.NoSslTrustingFactory;
import games.my.mrgs.internal.logger.MRGSLogger;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.internal.utils.FirebaseUtils;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Optional;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * All state is static, so there is one sender per process: the monitor of _sendingBuffer guards
 * the pending list, the class monitor guards the metric list, and lock serialises send cycles with
 * sendNow.
 */
public class MRGSTransferManager {

	private static final String J_REQUEST_UNIQUE_ID = "requestUniqueId";
	private static final String J_PREVIOUS_REQUEST_IDENTIFIER = "previousRequestIdentifier";
	private static final String J_PREVIOUS_REQUEST_FAIL_REASON = "previousRequestFailReason";
	/**
	 * All timings are seconds compared against MRGS.timeUnix(): the longest wait between cycles,
	 * the longest wait for an advertising id at start-up, and how long after onPause sending goes
	 * on.
	 */
	private static final int SEND_INTERVAL_S = 5;
	private static final int FIRST_SEND_TIME_S = 5;
	private static final int BACKGROUND_SENDING_TIME_S = 15;
	/**
	 * Marker in Message.arg1 telling the main-thread handler to run the referrer check; messages
	 * without it are left unhandled.
	 */
	private static final int HANDLER_TYPE_WILL_SEND_DATA = 1000;
	/**
	 * An empty buffer with no send for longer than this makes sendData queue an "online" request.
	 */
	private static final int ONLINE_PERIOD_S = 3 * 60;
	/**
	 * Collected metrics are flushed when the thread sees this much time since the last merge, or
	 * at once when METRICS_SIZE of them are waiting.
	 */
	private static final int METRICS_MERGE_SECONDS = 5 * 60;
	private static final int METRICS_SIZE = 5;

	/**
	 * Null until the first run call, which is what makes later run calls skip thread creation.
	 */
	private static Thread thread = null;
	/**
	 * Written by onPause/onResume on other threads and read by the send loop; _pauseStartTimestamp
	 * only matters while this is true.
	 */
	private static volatile boolean _isPause = false;
	private static long _pauseStartTimestamp = 0;
	private static volatile boolean _isReferChecked = false;
	/**
	 * Starts at 0, so the first loop pass always merges whatever metrics are waiting.
	 */
	private static int _metricsLastMergeTime = 0;

	private static MRGSTransferManagerDelegate _delegate;
	private static MRGSLogSender logSender;

	/**
	 * Requests waiting for the next cycle; every access, including the retry path in the failure
	 * callback, synchronizes on this list.
	 */
	private static final List<MRGSMap> _sendingBuffer = new ArrayList<>();
	/**
	 * Requests taken for the current cycle; an item leaves only when its callback removes it, and
	 * saveSendingBufferSync persists these too so in-flight work is not lost on pause.
	 */
	private static final LinkedBlockingQueue<MRGSMap> runningRequests = new LinkedBlockingQueue<>();

	/**
	 * Replaced by a fresh list inside mergeMetrics, so the old list can be read without further
	 * locking.
	 */
	private static List<MRGSMap> _metrics = new ArrayList<>();
    /**
     * Created in run; the send loop holds it for a whole cycle and waits on sendNowCondition,
     * which sendNow signals to cut the wait short.
     */
    private static ReentrantLock lock;
	private static Condition sendNowCondition;

	private static Handler _handler = null;

	/**
	 * Unix seconds of the last cycle that reached the network; 0 until then, which keeps sendData
	 * from queueing the online request before any real send.
	 */
	private static long _lastSendTime = 0;

	/**
	 * The referrer check runs on the main thread through this handler, while the send thread only
	 * posts messages to it.
	 */
	private static void initHandler() {
		_handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.arg1 == HANDLER_TYPE_WILL_SEND_DATA) {
					MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
					// Once the check reports true the flag stops checkReferer from posting more
					// messages; while false, one message is posted per send cycle.
					if(service.checkReferrer()) {
						_isReferChecked = true;
					}

					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * Synchronized so concurrent calls cannot create two threads; each call replaces the delegate
	 * and log sender even when the thread already runs.
	 */
	static synchronized void run(MRGSLogger logger, MRGSTransferManagerDelegate delegate) {
		_delegate = delegate;
		logSender = new MRGSLogSender(logger);

		_isReferChecked = MRGS.getUserDefaults("MRGSIsRefferChecked", false);

		// Test devices always start unchecked, so the referrer check repeats on every launch.
		if (MRGService.getInstance().isTestDevice()) {
			_isReferChecked = false;
		}

		if (thread == null) {
			initHandler();

			Runnable threadRunnable = new Runnable() {
				@Override
				public void run() {
					// Requests saved in an earlier session are reloaded before the first cycle and
					// put ahead of anything queued since.
					openSendingBuffer();

					// Waits in one-second steps, at most FIRST_SEND_TIME_S of them, stopping early
					// once the advertising id is set; after that sending starts regardless.
					for (int wait = 0; wait < FIRST_SEND_TIME_S && !MRGSDevice.getInstance().isAdvertisingIdSet(); ++wait) {
						try { Thread.sleep(1000); } catch (InterruptedException e) {}
					}
					while (true) {
						lock.lock();
						try {
							// Merging first lets batched metrics go out in this same cycle.
							tryToMergeMetrics();
							logSender.sendIfReady();
							tryToSendData();
							// await releases lock while waiting, so sendNow can acquire it and
							// signal; the loop repeats after the timeout or the signal.
							sendNowCondition.await(SEND_INTERVAL_S, TimeUnit.SECONDS);
						} catch (InterruptedException e) {
							// On interrupt the buffer is flushed directly, without the pause and
							// referrer checks of tryToSendData.
							sendData();
						} finally {
							lock.unlock();
						}
					}
				}
			};

			thread = new Thread(threadRunnable, "MRGSTransferManagerThread");

			// Lock and condition are assigned before start() because the loop takes the lock on
			// its first pass; sendNow checks them for null since it can run before this point.
			lock = new ReentrantLock();
			sendNowCondition = lock.newCondition();
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();

			if(MRGService.getInstance().isCrashReportEnabled()) {
				// Registers the sender thread with crash reporting only when it is enabled at the
				// time the thread is created.
				MRGSCrashReports.subscribe(thread);
			}
		}
	}

	/**
	 * Example: paused at t=1000, a cycle at t=1010 still sends (10 < 15), one at t=1016 does
	 * nothing and items stay buffered.
	 */
	private static void tryToSendData() {
		if(!_isPause ||
				(_isPause && MRGS.timeUnix() - _pauseStartTimestamp < BACKGROUND_SENDING_TIME_S)
		) {
			checkReferer();
			sendData();
		}
	}

	private static void tryToMergeMetrics() {
		// Example: last merge at t=1000, cycles before t=1300 skip, the one at or after t=1300
		// merges; an empty merge result is not queued.
		if(MRGS.timeUnix() - _metricsLastMergeTime >= METRICS_MERGE_SECONDS) {
			_metricsLastMergeTime = MRGS.timeUnix();

			MRGSMap metrics = mergeMetrics();
			if(metrics != null && metrics.size() > 0) {
				internalAddToSendingBuffer(metrics);
			}
		}
	}

	private static void checkReferer() {
		if(!_isReferChecked) {
			Message msg = new Message();
			msg.arg1 = HANDLER_TYPE_WILL_SEND_DATA;
			_handler.sendMessage(msg);
		}
	}

	/**
	 * Signalling runs on a background thread because lock() blocks while a cycle is in progress;
	 * if the loop is not waiting the signal is lost, and the item goes out next cycle anyway.
	 */
	private static void sendNow() {
        ThreadUtils.invokeInBackground(() -> {
            if (lock != null && sendNowCondition != null) {
                lock.lock();
                sendNowCondition.signal();
                lock.unlock();
            }
        });
	}

	/**
	 * Runs on the send thread with lock held; requests go out one after another on this thread,
	 * not in parallel.
	 */
	private static void sendData() {
		((MRGSApplicationImpl) (MRGSApplication.getInstance())).dateChange();

		boolean isEmptySendingBuffer = true;

		synchronized (_sendingBuffer) {
			isEmptySendingBuffer = _sendingBuffer.isEmpty();

			// Example: buffer empty, last send at t=1000; at t=1181 (181 > 180) an online request
			// is queued and sent in this same cycle.
			if(isEmptySendingBuffer && _lastSendTime > 0 && MRGS.timeUnix() - _lastSendTime > ONLINE_PERIOD_S) {
				MRGSMap params2Send = new MRGSMap();
				params2Send.put("GET", new MRGSMap("action", "online"));
				addToSendingBuffer(params2Send);

				isEmptySendingBuffer = false;
			}
		}

		// With no connection nothing moves to runningRequests and _lastSendTime is unchanged, so
		// items wait in the buffer.
		if (!isEmptySendingBuffer) {
			if(MRGSDevice.getInstance().getReachability() > 0) {
				SendCallback callback = new SendCallback(){
					@Override
					public void succeeded(MRGSMap item, String loadData) {
						// Removal depends on getting the same object that sat in runningRequests,
						// which is why requestRestClient passes the original sendObject rather
						// than its clone.
						runningRequests.remove(item);
						handleLoadData(loadData, (MRGSMap) item.get("params"));
					}

					@Override
					public void failed(MRGSMap item, Exception e) {
						runningRequests.remove(item);
						_delegate.uploadFailed(item, e.getMessage(), (MRGSMap) item.get("params"));
						MRGSLog.d("exception = " + e.getLocalizedMessage());

						synchronized (_sendingBuffer) {
							MRGSMap params = (MRGSMap) item.get("params");
							boolean isSendNow = false;
							boolean dontResend = false;

							if (params != null) {
								MRGSMap sendingParams = (MRGSMap) params.get("SENDING_PARAMS");

								if (sendingParams != null) {
									Object isSendNowO = sendingParams.get("SEND_NOW");
									Object dontResendO = sendingParams.get("DONT_RESEND");
									isSendNow = isSendNowO != null && (Boolean) isSendNowO;
									dontResend = dontResendO != null && (Boolean) dontResendO;
								}
							}

							// Before requeueing, the POST body is relinked:
							// previousRequestIdentifier gets the old id, the fail reason is
							// recorded, and a fresh requestUniqueId is issued, so the server can
							// tie the retry to the failed attempt.
							if(!dontResend) {
								if (params != null) {
									MRGSMap postParams = (MRGSMap)params.get("POST");

									if(postParams != null) {
										String previousRequestId = (String)postParams.get(J_REQUEST_UNIQUE_ID, "");
										postParams.addObject(J_PREVIOUS_REQUEST_IDENTIFIER, previousRequestId);
										postParams.addObject(J_PREVIOUS_REQUEST_FAIL_REASON, e.getMessage());
										postParams.addObject(J_REQUEST_UNIQUE_ID, generateUniqueRequestIdentifier());
									}
								}

								// Retries marked SEND_NOW jump the queue; others go to the end.
								if (isSendNow) {
									_sendingBuffer.add(0, item);
								} else{
									_sendingBuffer.add(item);
								}
							}
						}
					}
				};

				// Moving and clearing under the buffer lock means requests added during this cycle
				// land in the fresh buffer and wait for the next one.
				synchronized (_sendingBuffer) {
					runningRequests.addAll(_sendingBuffer);
					_sendingBuffer.clear();
				}

				MRGSMap item;

				// The loop ends only because each callback removes its item; failed items go back
				// to _sendingBuffer, not this queue, so they are not retried within the same
				// cycle.
				while ((item = runningRequests.peek()) != null) {
					requestRestClient(item, callback);
				}

				_lastSendTime = MRGS.timeUnix();
			}
			else {
				MRGSLog.function();
				MRGSLog.d("can`t send, no internet connection");
			}
		}

		// While paused, every cycle rewrites the file so the saved state tracks what is left.
		if (_isPause) {
			saveSendingBuffer();
		}
	}

	/**
	 * sendNow puts the object at index 0, so it goes before everything already pending.
	 */
	static void addToSendingBufferReadyObject(MRGSMap sendObject, boolean sendNow) {
		synchronized (_sendingBuffer) {
			if (sendNow) {
				_sendingBuffer.add(0, sendObject);
			} else {
				_sendingBuffer.add(sendObject);
			}
			MRGSLog.d("addToSendingBufferReadyObject: " + _sendingBuffer.size());
		}
	}

	/**
	 * Returns a copy of pending items only; requests in flight are not included.
	 */
	static ArrayList<MRGSMap> getItemsFromSendingBuffer() {
		synchronized (_sendingBuffer) {
			return new ArrayList<>(_sendingBuffer);
		}
	}

	public static void addToSendingBuffer(MRGSRequest request) {
		addToSendingBuffer(request.build());
	}

	/**
	 * Example: five queued addMetric requests become one request with GET action=addMetric,
	 * multimetrics=1 and a POST "metrics" list of their five GET maps minus "action"; with no
	 * metrics an empty map is returned and callers check its size.
	 */
	private static synchronized MRGSMap mergeMetrics() {
		List<MRGSMap> metrics = _metrics;
		_metrics = new ArrayList<>();
		MRGSMap mergedMetrics = new MRGSMap();

		if(metrics.size() > 0) {
			MRGSMap POST = new MRGSMap();
			MRGSList postMetrics = new MRGSList();

			for(MRGSMap metric : metrics) {
				if(metric == null) {
					continue;
				}

				MRGSMap getParams = (MRGSMap)metric.get("GET");

				if(getParams != null) {
					getParams.remove("action");
					postMetrics.add(getParams);
				}
			}

			POST.addObject("metrics", postMetrics);

			MRGSMap GET = new MRGSMap();
			GET.put("action", "addMetric");
			GET.put("multimetrics", 1);
			
			mergedMetrics.put("GET", GET);
			mergedMetrics.put("POST", POST);
		}

		return mergedMetrics;
	}

	/**
	 * A request counts as a metric only when its GET map has action exactly "addMetric"; missing
	 * GET or action gives false.
	 */
	private static boolean isMetric(MRGSMap params) {
		MRGSMap GET = (MRGSMap)params.get("GET");
		boolean result = false;

		if(GET != null) {
			String action = (String)GET.get("action");

			if(!MRGSStringUtils.isEmpty(action) && action.equals("addMetric")) {
				result = true;
			}
		}

		return result;
	}

	private static synchronized void saveMetric(MRGSMap params) {
		_metrics.add(params);
	}

	private static synchronized boolean enoughMetricsToSend() {
		return _metrics != null && _metrics.size() >= METRICS_SIZE;
	}

	/**
	 * Work happens on a background thread, so the request is queued some time after this returns.
	 */
	public static void addToSendingBuffer(MRGSMap params) {
		MRGSThreadUtil.invokeInBackground(() -> {
            if(isMetric(params)) {
                saveMetric(params);

                // Reaching METRICS_SIZE flushes the batch right away instead of waiting for the
                // timed merge.
                if (enoughMetricsToSend()) {
                    MRGSMap mergedMetrics = mergeMetrics();
                    internalAddToSendingBuffer(mergedMetrics);
                }
                return;
            }

            internalAddToSendingBuffer(params);
        });
	}

	/**
	 * The request is only built and queued once the open UDID callback fires; the params map must
	 * contain GET, since fields are put into it without a null check.
	 */
	private static void internalAddToSendingBuffer(MRGSMap params) {
		MRGSDevice.getInstance().getOpenUDID(openUDID -> {
            MRGSMap sendObject = new MRGSMap();
            sendObject.put("status", 1);

            MRGSMap GET = (MRGSMap) params.get("GET");
            MRGSMap POST = (MRGSMap) params.get("POST", new MRGSMap());

            // SEND_NOW both places the item first and signals the thread to wake immediately.
            Object isSendNowO = params.getFromPath("SENDING_PARAMS", "SEND_NOW");
            boolean isSendNow;

            if (isSendNowO != null) {
                isSendNow = (boolean) isSendNowO;
            } else {
                isSendNow = false;
            }

            POST.put("openUDID", openUDID);

            // Устройство
            GET.put("deviceName", MRGSDevice.getInstance().getName());
            POST.put("localizedModel", MRGSDevice.getInstance().getModel());
            GET.put("platform", MRGSDevice.getInstance().getPlatform());
            GET.put("currentTime", MRGS.timeUnix());
            GET.put("libVersion", "6.25.1:11420");
            GET.put("protocol", "5.0");

            // Приложение
            GET.put("appVersion", MRGSApplication.getInstance().getApplicationVersion());
            GET.put("appBuild", MRGSApplication.getInstance().getApplicationBuild());
            GET.put("systemVersion", MRGSDevice.getInstance().getSystemVersion());
            GET.put("country", MRGSDevice.getInstance().getCountry());
            GET.put("language", MRGSDevice.getInstance().getLanguage());

            // A userId supplied by the caller is kept; otherwise the current user's id is added
            // only when one exists.
            if (POST.objectForKey("userId") == null) {
				MRGSUsers.getInstance()
						.getCurrentUserIdOptional()
						.ifPresent(userId -> POST.put("userId", userId));
            }

            POST.put("memoryMax", MRGSDevice.getInstance().getHwMemoryMax());
            POST.put("memoryUse", MRGSDevice.getInstance().getHwMemoryUse());
            POST.put("reachability", MRGSDevice.getInstance().getReachability());
            // The previous-request fields start empty; the failure callback fills them when the
            // request is retried.
            POST.put(J_REQUEST_UNIQUE_ID, generateUniqueRequestIdentifier());
            POST.put(J_PREVIOUS_REQUEST_IDENTIFIER, "");
            POST.put(J_PREVIOUS_REQUEST_FAIL_REASON, "");

            // The tracking map is only added when a non-empty utm source has been stored.
            String utmSource = MRGS.getUserDefaults("MRGSUtmSource", "");
            if (utmSource.length() > 0) {
                POST.put("tracking", new MRGSMap("utm_source", utmSource));
            }

            params.put("POST", POST);
            params.put("GET", GET);
            sendObject.put("params", params);

            addToSendingBufferReadyObject(sendObject, isSendNow);

            if (isSendNow) {
                sendNow();
            }
        });
	}

	/**
	 * Runs synchronously and must end by calling the callback, since sendData's loop waits for the
	 * item to leave runningRequests; fields are added to the cloned item, while the callback
	 * receives the original.
	 */
	private static void requestRestClient(MRGSMap sendObject, SendCallback callback) {
		final MRGSMap sendObject2 = (MRGSMap) sendObject.clone();

		// Status above 1 is only logged; the request is still sent.
		if (Integer.parseInt(sendObject2.get("status").toString()) > 1) {
			MRGSLog.d("status > 1");
		}

		final MRGSMap temp = (MRGSMap) sendObject2.get("params");
		if (temp == null)
		{
			// A missing params or GET map cannot be sent and goes straight to failed, which then
			// requeues it unless DONT_RESEND is set.
			sendObject2.put("status", 3);
			callback.failed(sendObject, new MRGSTransferException("Send object hasn't params"));
			return;
		}

		final MRGSMap get = (MRGSMap) temp.get("GET");
		if (get == null)
		{
			sendObject2.put("status", 3);
			callback.failed(sendObject, new MRGSTransferException("Send object hasn't in params GET"));
			return;
		}

		SendUIDCallback sendUIDCallback = new SendUIDCallback(temp, sendObject, callback) {
			@Override
			public void result(String openUDID) {
				// Identifiers are stripped from GET and later put into POST, so they travel in the
				// body rather than the URL.
				MRGSMap get = (MRGSMap)params.get("GET");

				if(get.containsKey("idfa")) {
					get.remove("idfa");
				}

				if(get.containsKey("idfv")) {
					get.remove("idfv");
				}

				if(get.containsKey("openUDID")) {
					get.remove("openUDID");
				}

				MRGServiceImpl service = (MRGServiceImpl)MRGService.getInstance();
				MRGSApplicationImpl application = (MRGSApplicationImpl)MRGSApplication.getInstance();

				get.put("sessionId", application.getSessionId());
				get.put("appId", application.getAppId());

				Optional<String> gdprHash = MRGSIDCache.getGDPRHash();
				if (gdprHash.isPresent()) {
					get.put("gdprHash", gdprHash.get());
				}

				// SECURE selects the SSL API address of the current host; without it the plain API
				// address is used.
				boolean useSsl = false;
				MRGSMap sendingParams = (MRGSMap)params.get("SENDING_PARAMS");

				if(sendingParams != null) {
					Object isSecure = sendingParams.get("SECURE");
					useSsl = isSecure != null && ((Boolean)isSecure).booleanValue();
				}

				// A new ref header value is generated for every attempt, including retries.
				String headerRef = MRGS.generateUniqueId();
				final MRGSMap POST = (MRGSMap)params.get("POST");

				if(POST != null) {
					POST.putAll(DeviceUtils.collectAdvertisingIds());
					POST.put("bootTime", DeviceUtils.getBootTime());
					POST.put("sendTime", MRGS.timeUnix());

					if(openUDID != null) {
						POST.put("openUDID", openUDID);
					}

					if(DeviceUtils.hasAndroidId()) {
						POST.put("udid", DeviceUtils.getAndroidId());
					}

					if(!POST.containsKey("idfa")) {
						if(DeviceUtils.hasAdvertisingId()) {
							POST.put("idfa", DeviceUtils.getAdvertisingId());
						}
					}

					if(!POST.containsKey("idfv")) {
						if(DeviceUtils.hasVendorId()) {
							POST.put("idfv", DeviceUtils.getVendorId());
						}
					}

					if(FirebaseUtils.isLibExist()) {
						String firebaseInstanceId = FirebaseUtils.getAppInstanceId();

						if(MRGSStringUtils.isNotEmpty(firebaseInstanceId)) {
							POST.put("firebaseInstanceId", firebaseInstanceId);
						}
					}

					if(DeviceUtils.isTestDevice()) {
						POST.put("testDevice", 1);
					}

					String appsFlyerId = service.getAppsFlyerId();

					if(MRGSStringUtils.isNotEmpty(appsFlyerId)) {
						POST.put("appsflyerId", appsFlyerId);
					}

					final String gpStoreCountryCode = DeviceUtils.getGPStoreCountryCode();

					if(MRGSStringUtils.isNotEmpty(gpStoreCountryCode)) {
						POST.put("storeCountryCode", gpStoreCountryCode);
					}
				}

				// Both strings are formatted once and the same strings are hashed and sent, so the
				// hash matches the transmitted data.
				String getString = MRGS.formatForHTTP(get, null);
				String POSTString = MRGS.formatForHTTP(POST, null);

				String action = get.get("action").toString();
				MRGSHost host = service.getHost();
				String url;

				if(useSsl) {
					url = host.getSSLAPI();
				} else {
					url = host.getAPI();
				}

				// Example: with GET string "action=x" the URL becomes api + "?action=x&hash=" +
				// the MD5 of "action=x&<POST>&<app secret>".
				String getUrl = url + "?" + getString + "&hash=" + getHash(action, getString, POSTString);

				MRGSRestClient client = new MRGSRestClient(getUrl, NoSslTrustingFactory.provide(), HostProvider.getInstance());
				client.AddHeader("User-Agent", "MRGSHTTPRequest");
				client.AddHeader("ref", headerRef);
				client.AddHeader("action", action);
				client.AddParam("POST", POSTString);

				try {
					client.Execute(MRGSRestClient.RequestMethod.POST);
				} catch(IOException e) {
					callback.failed(sendItem, new MRGSTransferException("IOException url = " + getUrl + " message = " + e.getMessage()));
					return;
				}

				String response = client.getResponse();
				int responseCode = client.getResponseCode();

				// Any code other than 200, including other 2xx codes, is treated as a failure and
				// requeued.
				if (responseCode != 200)
				{
					MRGSLog.d("request url = " + getUrl);
					MRGSLog.d("responseCode = " + responseCode);
					MRGSLog.d("response = " + response);
					callback.failed(sendItem, new MRGSTransferException("ResponseCode = " + responseCode + " url = " + getUrl + " response = " + response));
					return;
				}

				callback.succeeded(sendItem, response);
			}
		};

		// When GET holds no openUDID the device id is fetched here, blocking the send thread;
		// otherwise null is passed and the openUDID already in POST is kept.
		Object openUDID = get.valueForKey("openUDID");

		if(openUDID == null) {
			sendUIDCallback.result(DeviceUtils.getDeviceIdBlocking());
		} else {
			sendUIDCallback.result(null);
		}
	}

	/**
	 * The app secret is only mixed into the hash, never sent; payloads are logged for every action
	 * except LogToServer.
	 */
	private static String getHash(String action, String GETString, String POSTString) {
		if(!action.equals("LogToServer")) {
			MRGSLog.d("GETString = " + GETString);
			MRGSLog.d("--------------------------");
			MRGSLog.d("POSTString = " + POSTString);
		}

		return MRGS.md5(String.format("%s&%s&%s", GETString, POSTString, MRGSApplication.getInstance().getAppSecret()));
	}

	/**
	 * An empty response counts as a failure reported with a null item; it is not requeued, since
	 * the request itself succeeded.
	 */
	private static void handleLoadData(String loadData, MRGSMap originalParams) {
		if (loadData == null || loadData.length() == 0)	{
			_delegate.uploadFailed(null, "Load Data is null", originalParams);
		} else {
			_delegate.uploadFinished(loadData, originalParams);

			if(logSender != null) {
				logSender.onRequestSuccess(loadData, originalParams);
			}
		}
	}

	/**
	 * Decodes and deserializes the saved list and prepends it to the buffer; any missing file,
	 * failed decode or bad object leaves the buffer as it was, with the error only logged.
	 */
	@SuppressWarnings("unchecked")
	static void openSendingBuffer() {
		byte[] data = MRGSFileManager.readFile(MRGSFileManager.getWritableAppPath() + "sendBuf.buf");
		byte[] decryptData;

		if (data != null) {
			decryptData = MRGS.decode(data, MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes());

			if (decryptData != null) {
				List<MRGSMap> list = null;

				try {
					ByteArrayInputStream byteIn = new ByteArrayInputStream(decryptData);
					ObjectInputStream in = new ObjectInputStream(byteIn);
					list = (List<MRGSMap>) in.readObject();
				} catch (Exception e) {
					Log.e("MRGService", e.getMessage(), e);
				}

				if (list != null) {
					synchronized (_sendingBuffer) {
						_sendingBuffer.addAll(0, list);
					}
				}
			}
		}
	}

	/**
	 * Saving runs off the calling thread and swallows every error after logging, so a failed save
	 * never reaches onPause or the send loop.
	 */
	private static void saveSendingBuffer() {
        ThreadUtils.invokeInBackground(() -> {
            try {
                saveSendingBufferSync();
            } catch (Throwable e) {
                Log.e(MRGService.class.getSimpleName(), e.getMessage(), e);
            }
        });
	}

	/**
	 * Only pending items are dropped; requests in runningRequests are unaffected.
	 */
	static void clearSendingBuffer() {
		synchronized (_sendingBuffer) {
			_sendingBuffer.clear();
		}
	}

	@SuppressWarnings("ConstantConditions")
    static void saveSendingBufferSync() throws IOException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);

        // Serialization happens while holding the buffer lock so the snapshot cannot change
        // mid-write; encoding and file writing run after the lock is released.
        synchronized (_sendingBuffer) {
            // Кладем и идущие запросы и все что не отослали.
            final int capacity = _sendingBuffer.size() + runningRequests.size();
            ArrayList<MRGSMap> requestsToSave = new ArrayList<>(capacity);

            requestsToSave.addAll(runningRequests);
			requestsToSave.addAll(_sendingBuffer);
			
			ArrayList<MRGSMap> outList = new ArrayList<>(capacity);

			for(MRGSMap data : requestsToSave) {
				boolean skip = false;

				MRGSMap params = (MRGSMap)data.get("params");

				if(params != null) {
					MRGSMap sendingParams = (MRGSMap)params.get("SENDING_PARAMS");
					// The mere presence of NOT_STORE excludes a request, whatever its value.
					skip = sendingParams != null && sendingParams.containsKey("NOT_STORE");
				}

				if(!skip) {
					outList.add(data);
				}
			}

			out.writeObject(outList);
		}

		byte[] encryptData = MRGS.encode(byteOut.toByteArray(), MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes());

		MRGSFileManager.writeFile(encryptData, MRGSFileManager.getWritableAppPath() + "sendBuf.buf");
	}

	/**
	 * Clearing the pause lets the loop send without the background time limit.
	 */
	static void onResume() {
		_isPause = false;
		_pauseStartTimestamp = 0;
	}

	/**
	 * Pending metrics are flushed and the buffer saved right away, so little is lost if the
	 * process is stopped while in the background.
	 */
	static void onPause() {
		_isPause = true;
		_pauseStartTimestamp = MRGS.timeUnix();

		MRGSMap metrics = mergeMetrics();

		if(metrics != null && metrics.size() > 0) {
			internalAddToSendingBuffer(metrics);
		}

		saveSendingBuffer();
	}

	/**
	 * Joins a generated unique id with the current millisecond time.
	 */
	private static String generateUniqueRequestIdentifier() {
		return MRGS.generateUniqueId() + System.currentTimeMillis();
	}

	public static class MRGSTransferException extends Exception
	{
		public MRGSTransferException(String detailMessage) {
			super(detailMessage);
		}
	}

	/**
	 * Called on the send thread: uploadFinished with a non-empty response, uploadFailed on each
	 * failed attempt, even ones that will be retried.
	 */
	public interface MRGSTransferManagerDelegate {
		void uploadFinished(final String loadData, final MRGSMap originalParams);
		void uploadFailed(final MRGSMap item, final String error, final MRGSMap originalParams);
	}

	interface SendCallback {
		void succeeded(MRGSMap item, String loadData);
		void failed(MRGSMap item, Exception e);
	}

	/**
	 * Carries the request data into the UDID result, where params is the cloned request body to
	 * fill in and sendItem the original object handed to the callback.
	 */
	abstract static class SendUIDCallback implements MRGSDevice.CallbackOpenUDID {
		final MRGSMap params;
		final MRGSMap sendItem;
		final SendCallback callback;

		SendUIDCallback(MRGSMap params, MRGSMap sendItem, SendCallback callback) {
			this.params = params;
			this.sendItem = sendItem;
			this.callback = callback;
		}
	}
}
