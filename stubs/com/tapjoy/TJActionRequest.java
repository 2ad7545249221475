// Stand-in for the Tapjoy SDK's TJActionRequest: the listener only receives it.
package com.tapjoy;

public interface TJActionRequest {
}
