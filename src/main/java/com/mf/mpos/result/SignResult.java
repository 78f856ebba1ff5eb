/*
 * Decodes signature data from a device reply: parse records the error code, loads the TLV body,
 * then reads tags 1 to 3 as text into the terminal serial, random and signed-data fields.
 */
package com.mf.mpos.result;

import com.mf.mpos.message.MessageRecv;

/**
 * IC卡签名数据
 */
public class SignResult extends TlvResult
{
	public String terminalSn;
	public String randomData;
	public String signedData;

	public enum TlvTag 
	{
	    tusn((byte)0x01),//终端序列
		random((byte)0x02),//随机数
		sndata((byte)0x03),//签名后数据
	    Max((byte)0xFF);
	     
	    byte tag;
	     
	    TlvTag(int tag) 
	    {
	        this.tag = (byte) tag;
	    }
	    
	    byte toByte() 
	    {
	        return this.tag;
	    }
	}
	
	/**
	 * Unlike CardReadResult.parse, no response code is checked, so the body is always loaded;
	 * absent tags leave fields null.
	 */
	public void parse(MessageRecv recv)
	{
		result = recv.getResult();
		
		load(recv);
		
		terminalSn = getString(TlvTag.tusn.toByte());
		randomData = getString(TlvTag.random.toByte());
		signedData = getString(TlvTag.sndata.toByte());
	}
}
