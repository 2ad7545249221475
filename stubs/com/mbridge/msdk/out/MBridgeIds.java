// Stand-in for the Mintegral SDK's MBridgeIds: the listeners only pass it along.
package com.mbridge.msdk.out;

public class MBridgeIds {
}
