/*
 * Holds an APDU exchange: bytes sent and received, plus related key, IV and MAC bytes.
 */
package com.mf.mpos.result;

/**
 * APDU报文
 */
public class ApduData extends BaseResult
{
	/**
	 * 发送指令
	 */	
	public byte[] sendData;
	/**
	 * 返回报文
	 */
	public byte[] recvData;
	/**
	 * 关联密钥
	 */
	public byte[] keyData;		
	/**
	 * 初始向量
	 */
	public byte[] ivData;		
	public byte[] macData;	
}
