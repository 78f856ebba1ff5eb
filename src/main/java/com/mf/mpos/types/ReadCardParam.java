package com.mf.mpos.types;

/**
 * Parameters of a card read on a reader with its own PIN pad: the amount and function shown, how
 * long to wait for the card, and whether the cardholder enters the PIN on the reader.
 */
public class ReadCardParam {
    long amount;
    PosConstants.TransFunc transFunc = PosConstants.TransFunc.FUNC_SALE;
    byte timeout = 60;
    byte pinInput;
    byte pinMaxLen = 6;
    byte pinTimeout = 60;

    /** Amount in cents. */
    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setTransFunc(PosConstants.TransFunc transFunc) {
        this.transFunc = transFunc;
    }

    /** Seconds to wait for the card. */
    public void setTimeout(byte timeout) {
        this.timeout = timeout;
    }

    /** 1: the cardholder enters the PIN on the reader, which returns it as a PIN block. */
    public void setPinInput(byte pinInput) {
        this.pinInput = pinInput;
    }

    public void setPinMaxLen(byte pinMaxLen) {
        this.pinMaxLen = pinMaxLen;
    }

    /** Seconds to wait for the PIN. */
    public void setPinTimeout(byte pinTimeout) {
        this.pinTimeout = pinTimeout;
    }
}
