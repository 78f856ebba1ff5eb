package com.mf.mpos.result;

import com.mf.mpos.types.PosConstants;

/**
 * 通讯命令结果基类
 */

public class BaseResult
{
	/**
	 * 通讯错误码
	 */
	public PosConstants.ErrorCode result;
}
