/*
 * Reports an open or closed state together with the inherited communication error code.
 */
package com.mf.mpos.result;

public class OpenState extends BaseResult
{
	public boolean isOpen;
}
