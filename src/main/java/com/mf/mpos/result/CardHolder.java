/*
 * Reports which card type a card read produced, alongside the communication error code.
 */
package com.mf.mpos.result;

import com.mf.mpos.types.PosConstants;

//读卡结果
public class CardHolder extends BaseResult
{
	public PosConstants.CardType cardResult;
}
