/*
 * Decodes a TLV reply body into a map from one-byte tag to value bytes and offers typed readers
 * over it. load must run before any getter; CardReadResult and SignResult call it from parse and
 * then read fields by tag. Absent tags give null from the byte, text and hex readers and 0 or
 * false from the number and flag readers.
 */
package com.mf.mpos.result;

import android.util.Log;

import com.mf.mpos.util.ByteUtil;
import com.mf.mpos.message.MessageRecv;

import java.util.HashMap;

public class TlvResult extends BaseResult
{	
	/**
	 * A repeated tag replaces the earlier value; the map is never cleared, so a second load merges
	 * into the first.
	 */
	HashMap<Byte, byte[]> tlvMap = new HashMap<Byte, byte[]>();
	
	public void load(MessageRecv recv)
	{
		byte[] buffer = recv.readVarBytes();
		int iStart = 0;
		
		// Each record is one tag byte, a two-byte big-endian length and that many value bytes; a
		// truncated header or a length past the buffer end stops parsing and keeps the records
		// already read.
		while (iStart < buffer.length)
		{
			byte tag = buffer[iStart++];
			if (buffer.length - iStart < 2)
			{
				break;
			}
			int iLen = bytesToIntRange(buffer, iStart, 2);
			iStart += 2;
			Log.d("CommTLVResult", "loadFromRecv len:" + iLen);
			if (iLen > buffer.length - iStart)
			{
				break;
			}
			byte[] val = new byte[iLen];  
			System.arraycopy(buffer, iStart, val, 0, iLen);
			tlvMap.put(tag, val);
			iStart += iLen;
		}
	}
	
	public byte[] getValue(byte tag)
	{
		if(tlvMap.containsKey(tag))
			return tlvMap.get(tag);
		else
			return null;
	}
	
	static int bytesToInt(byte[] bytes)
	{
		int val = 0;
		
		if(bytes != null)
		{
			val = bytesToIntRange(bytes, 0, bytes.length);
		}
		
		return val;
	}

	/**
	 * Reads len bytes as an unsigned big-endian number, e.g. {0x01, 0x02} gives 258; past four
	 * bytes the high bits are lost to int overflow, and null gives 0.
	 */
	static int bytesToIntRange(byte[] buffer, int start, int len)
	{
		int num = 0;
		if(buffer != null)
		{
			for (int i = 0; i < len; ++i)
			{
				num *= 256;
				num += Byte.toUnsignedInt(buffer[start + i]);
		    }
		}
		return num;
	}
	
	public int getInt(byte tag)
	{
		return bytesToInt(getValue(tag));
	}

	public int getIntByTag(CardReadResult.CardField tag)
	{
		return getInt(tag.toByte());
	}
	
	public boolean isFlagByTag(CardReadResult.CardField tag)
	{
		return isFlag(tag.toByte());
	}

	public boolean isFlag(byte tag)
	{
		return getInt(tag) == 1;
	}
	
	/**
	 * Bytes are decoded with the platform default charset.
	 */
	public String getString(byte tag)
	{
		if(getValue(tag) != null)
			return new String(getValue(tag));
		else
			return null;
	}
	
	public String getStringByTag(CardReadResult.CardField tag)
	{
		return getString(tag.toByte());
	}
	
	public String getHex(byte tag)
	{
		byte[] val = getValue(tag);
		if(val != null)
			return ByteUtil.toHexString(val, val.length * 2, 0);
		else
			return null;
	}
	
	public String getHexByTag(CardReadResult.CardField tag)
	{
		return getHex(tag.toByte());
	}
	
}
