// Stand-in for Tapjoy's TJActionRequest (com.tapjoy), which is not served here: the type of the
// purchase and reward requests a placement may hand to its listener.
package com.tapjoy;

public interface TJActionRequest {
}
