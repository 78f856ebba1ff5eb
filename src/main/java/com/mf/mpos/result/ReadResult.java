/*
 * Reports whether a PIN is needed and the card-use outcome after reading a card.
 */
package com.mf.mpos.result;

import com.mf.mpos.types.PosConstants;

//读卡结果
public class ReadResult extends BaseResult
{
	public boolean needPin;
	/**
	 * 用卡状况
	 */
	public PosConstants.TransResult cardInfo;
}
