/*
 * Carries an encrypted byte payload together with the inherited communication error code.
 */
package com.mf.mpos.result;

public class EncData extends BaseResult
{
	public byte[] payload;
}
