/*
 * Describes one key for online use: type, index, tag, name, mode, length, its value as text and
 * bytes, and an encryption flag. The 16-byte buffer is preallocated, so it is never null on a new
 * instance.
 */
package com.mf.mpos.result;

import com.mf.mpos.types.PosConstants;

/**
 * 在线参数
 */
public class OnlineResult extends BaseResult
{	
	/**
	 * 键类型
	 */
	public PosConstants.MaskType keyType;
	/**
	 * 键索引
	 */
	public int keyIndex;		
	/**
	 * 密钥标签
	 */
	public String keyTag;	
	/**
	 * 密钥名称
	 */
	public String keyName;	
	/**
	 * 密钥模式
	 */
	public String keyMode;	
	/**
	 * 密钥长度
	 */
	public int keyLength;		
	/**
	 * 密钥值
	 */
	public String keyValue;	
	/**
	 * 密钥
	 */
	public byte[] keyBytes;	
	/**
	 * 是否加密密钥
	 */
	public boolean isEncrypted;
    public byte[] buffer = new byte[16];
}
