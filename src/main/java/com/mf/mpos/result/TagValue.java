package com.mf.mpos.result;

/**
 * 键名称和键值
 */
public class TagValue extends BaseResult
{
	/**
	 * 键标签
	 */
	public byte tag;
	/**
	 * 键名称
	 */
	public String name;
}
