// Stand-in for the Tapjoy SDK's TJPlacement: only the members the mediation listeners call.
package com.tapjoy;

public class TJPlacement {
    private final boolean contentAvailable;
    private final boolean contentReady;

    /**
     * Both flags stay fixed in this stub; a Tapjoy placement changes them as its content loads.
     */
    public TJPlacement(boolean contentAvailable, boolean contentReady) {
        this.contentAvailable = contentAvailable;
        this.contentReady = contentReady;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }
}
