// Stand-in for Tapjoy's TJConnectListener (com.tapjoy), which is not served here.
package com.tapjoy;

public interface TJConnectListener {
	void onConnectSuccess();

	void onConnectWarning(int code, String message);

	void onConnectFailure(int code, String message);
}
