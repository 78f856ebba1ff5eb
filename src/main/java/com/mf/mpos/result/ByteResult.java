/*
 * Pairs one status byte from the device with the inherited error code.
 */
package com.mf.mpos.result;

public class ByteResult extends BaseResult
{
	public byte code;
}
