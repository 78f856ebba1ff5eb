/*
 * Builds a table that gives each DeviceParam a size, a start offset and a third adjustment value.
 * Offsets are running totals of the sizes, so the order of addParam calls in the constructor
 * decides where each field sits. For example, the terminal number takes offsets 0–7 and the
 * merchant number starts at 8.
 */
package com.mf.mpos.device;

import com.mf.device.params.DeviceParam;

import java.util.HashMap;

public class DeviceParamHelper
{
	private static String TAG = "DeviceParamterHelper";
	/**
	 * Each value is {size, offset, byteAdjust}. The byteAdjust entry is stored exactly as passed,
	 * and it is 0 when the two-argument overload is used.
	 */
	HashMap<DeviceParam, int[]> paramLayout = new HashMap<>();
	/**
	 * Holds the next free offset. It ends as the sum of all registered sizes.
	 */
	int paramOffset = 0;

	public DeviceParamHelper()
	{
		addParam(DeviceParam.DeviceParamTrmnlNo, 8);
		addParam(DeviceParam.DeviceParamMerchNo, 15);
		addParam(DeviceParam.DeviceParamBatchNo, 6);
		addParam(DeviceParam.DeviceParamFlowNo, 6);
		addParam(DeviceParam.DeviceParamSignFlag, 1);
		addParam(DeviceParam.DeviceParamSettleFlag, 1);
		addParam(DeviceParam.DeviceParamParamterVersion, 16);
		addParam(DeviceParam.DeviceParamParamterTaskId, 8);
		addParam(DeviceParam.DeviceParamSoftVersion, 11);
		addParam(DeviceParam.DeviceParamSoftTaskId, 8);
		addParam(DeviceParam.DeviceParamMerchNm, 60);
		addParam(DeviceParam.DeviceParamDebitTotalAmount, 4, 4);
		addParam(DeviceParam.DeviceParamDebitTotalCount, 4, 4);
		addParam(DeviceParam.DeviceParamCreditTotalAmount, 4, 4);
		addParam(DeviceParam.DeviceParamCreditTotalCount, 4, 4);
		addParam(DeviceParam.DeviceParamSignedDate, 14);
		addParam(DeviceParam.DeviceParamLastOrderPrintStatus, 1);

		addParam(DeviceParam.DeviceParamMerchCode, 11);
		addParam(DeviceParam.DeviceParamPosYear, 4);
		addParam(DeviceParam.DeviceParamUpadteUrl, 64);
		
		addParam(DeviceParam.DeviceParamPosDate, 14);
		addParam(DeviceParam.DeviceParamUnconfirmRecord, 4, 4);
		addParam(DeviceParam.DeviceParamTmsFlag, 1);
		addParam(DeviceParam.DeviceParamPosSN, 30);
	}
	
	/**
	 * Records the current offset and then moves it past this field. Registering the same param
	 * twice replaces its entry, but the offset still grows, which leaves a gap.
	 */
	void addParam(DeviceParam param, int size, int byteAdjust)
	{
		paramLayout.put(param, new int[]{size, paramOffset,byteAdjust});
		paramOffset += size;
	}

	void addParam(DeviceParam param, int size)
	{
		addParam(param, size,0);
	}
}
