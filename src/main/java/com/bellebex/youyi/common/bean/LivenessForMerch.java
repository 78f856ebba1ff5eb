/*
 * Carries the outcome of a liveness check: a pass flag and the request id that produced it.
 */
package com.bellebex.youyi.common.bean;

public class LivenessForMerch {
    /**
     * A primitive boolean, so an object that was never set reads as false. That is the same value
     * as a failed check.
     */
    private boolean passed;//是否通过
    private String requestId;//请求ID

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
