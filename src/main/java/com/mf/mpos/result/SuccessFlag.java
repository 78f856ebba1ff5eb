/*
 * Adds a plain success flag to the inherited communication error code of a command.
 */
package com.mf.mpos.result;

/**
 * 操作结果
 */
public class SuccessFlag extends BaseResult
{
	public boolean success;
}
