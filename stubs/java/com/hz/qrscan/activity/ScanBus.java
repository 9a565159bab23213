/*
 * A stand-in for the com.hz.qrscan library's ScanBus, the EventBus event its scanner posts with the
 * code it read when it was not started for a result.
 */
package com.hz.qrscan.activity;

public class ScanBus {

    private final String eventType;

    public ScanBus(String eventType) {
        this.eventType = eventType;
    }

    /**
     * The scanned code text.
     */
    public String getEventType() {
        return eventType;
    }
}
