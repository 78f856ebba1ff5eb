// Stand-in for the Baidu location SDK's LocationClientOption: what a LocationClient reports.
package com.baidu.location;

public class LocationClientOption {
    boolean needAddress;
    boolean needLocationDescribe;
    int scanSpan;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }

    /** Milliseconds between fixes; under 1000 means a single fix. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
