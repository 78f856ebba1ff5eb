package com.mf.device.params;

/**
 * Only the names are shown here, so if an ordinal is stored or sent, new entries must go at the
 * end.
 */
public enum DeviceParam {
	DeviceParamTrmnlNo,				//终端号
	DeviceParamMerchNo,				//商户号
	DeviceParamBatchNo,				//批次号
	DeviceParamFlowNo,				//流水号
	DeviceParamSignFlag,			//签到标志
	DeviceParamSettleFlag,			//结算标志
	DeviceParamParamterVersion,		//参数版本号
	DeviceParamParamterTaskId,		//参数任务标号
	DeviceParamSoftVersion,			//软件版本号
	DeviceParamSoftTaskId,			//软件任务标号
	DeviceParamMerchNm,				//商户名称
	DeviceParamDebitTotalAmount,	//借记交易总额
	DeviceParamDebitTotalCount,		//借记交易总笔数
	DeviceParamCreditTotalAmount,	//贷记交易总额
	DeviceParamCreditTotalCount,	//贷记交易总笔数
    DeviceParamSignedDate,		//签到日期
    DeviceParamLastOrderPrintStatus,		//上次电子单据打印情况
	DeviceParamMerchCode,
	DeviceParamPosYear,
	DeviceParamUpadteUrl,
	DeviceParamPosDate,
	DeviceParamUnconfirmRecord,
	DeviceParamTmsFlag,
	DeviceParamPosSN
}
