/*
 * Holds key download output in preallocated arrays: 8-byte IV, 8-byte check value, 10-byte PIN
 * key.
 */
package com.mf.mpos.result;

/**
 * 获取下载密钥结果
 */
public class KeySet extends BaseResult
{
	public byte[]     iv = new byte[8];
	public byte[]     checkValue = new byte[8];
	public byte[]     pinKey = new byte[10];
}
