/*
 * IOException subtype that carries a message for decoding failures.
 */
package com.bellebex.youyi.threelib.codec;

import java.io.IOException;

/**
 * 编码/解码异常
 */
public class DecodeException extends IOException {
    public DecodeException(String detailMessage) {
        super(detailMessage);
    }
}
