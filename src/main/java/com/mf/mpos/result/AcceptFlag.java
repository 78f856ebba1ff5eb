/*
 * Carries whether the device accepted a command, alongside the inherited error code.
 */
package com.mf.mpos.result;

/**
 * 回应应答首包
 */
public class AcceptFlag extends BaseResult
{
	public boolean accepted;
}
