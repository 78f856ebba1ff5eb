package com.mf.mpos.result;

/**
 * 回应命令结果
 */
public class AckResult extends BaseResult
{
}
