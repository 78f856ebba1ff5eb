/*
 * Carries an unencrypted byte array together with the inherited communication error code.
 */
package com.mf.mpos.result;

public class PlainData extends BaseResult
{
	public byte[] data;
}
