package com.bellebex.youyi.threelib.codec;

import java.io.IOException;

/**
 * 编码/解码异常，表示数据结束
 */
public class EndOfDataException extends IOException {
}
