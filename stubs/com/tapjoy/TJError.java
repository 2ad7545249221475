// Stand-in for the Tapjoy SDK's TJError: only the message the mediation listener reads.
package com.tapjoy;

public class TJError {
    public final String message;

    public TJError(String message) {
        this.message = message;
    }
}
