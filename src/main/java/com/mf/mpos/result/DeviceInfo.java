/*
 * Describes a device: link type, address, serial, firmware and hardware versions. A new instance
 * starts disconnected with a preset model string.
 */
package com.mf.mpos.result;

import com.mf.mpos.types.PosConstants;

/**
 * 设备信息
 */

public class DeviceInfo extends BaseResult
{
	public PosConstants.ConnectType connType;
	public String address;
	public String serial;
	public String firmware;
	public String hardwareVer;
	public boolean connected = false;
	public String model = "MP60";
	public byte status;
}
