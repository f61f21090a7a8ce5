// Stand-in for Tapjoy's TJPlacement (com.tapjoy), which is not served here. It loads and shows
// nothing real: a request finds content only when Tapjoy.contentAvailable is set (by a test), and
// showing content reports show and dismiss to the listener.
package com.tapjoy;

public class TJPlacement {
	private final String name;
	private final TJPlacementListener listener;
	private boolean available;

	TJPlacement(String name, TJPlacementListener listener) {
		this.name = name;
		this.listener = listener;
	}

	public String getName() {
		return name;
	}

	/**
	 * Before connect succeeds the request fails, as it would with no SDK session.
	 */
	public void requestContent() {
		Tapjoy.record("requestContent " + name);
		if (!Tapjoy.isConnected()) {
			listener.onRequestFailure(this, new TJError(0, "SDK not connected"));
			return;
		}
		available = Tapjoy.contentAvailable;
		listener.onRequestSuccess(this);
		if (available) {
			listener.onContentReady(this);
		}
	}

	public boolean isContentAvailable() {
		return available;
	}

	public boolean isContentReady() {
		return available;
	}

	public void showContent() {
		if (!available) {
			return;
		}
		Tapjoy.record("showContent " + name);
		available = false;
		listener.onContentShow(this);
		listener.onContentDismiss(this);
	}
}
