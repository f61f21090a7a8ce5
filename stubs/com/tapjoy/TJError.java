// Stand-in for Tapjoy's TJError (com.tapjoy), which is not served here.
package com.tapjoy;

public class TJError {
	public final int code;
	public final String message;

	public TJError(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
