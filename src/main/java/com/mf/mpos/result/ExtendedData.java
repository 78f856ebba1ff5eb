/*
 * Groups raw bytes with vendor, model, serial, version, a count and extra bytes.
 */
package com.mf.mpos.result;

/**
 * 命令接受结果
 */
public class ExtendedData extends BaseResult
{
	public byte[] data;
	public String vendor;
	public String model;
	public String serialNo;
	public String version;
	public int count;
	public byte[] extra;
}
