/*
 * Parses a card-read reply into card fields. parse stores the error code and, only for the
 * expected response code, loads the TLV body through TlvResult.load. It then copies each CardField
 * tag into its public field as a number, text, hex or flag. For card type 3 (tap) on two device
 * types it rewrites tag 95 inside the IC data, and for plain tracks it trims the track hex to the
 * reported lengths. toString and format render the fields as labelled lines.
 */
package com.mf.mpos.result;

import android.util.Log;

import com.mf.mpos.util.ByteUtil;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.types.Config;
import com.mf.mpos.types.PosConstants;
import com.mf.mpos.types.TagDef;
import com.mf.mpos.types.TlvItem;

import java.util.Locale;

//读卡结果
public class CardReadResult  extends TlvResult
{
	private long timestamp;
	
	public int  cardType; 
	public String cardName;
	public String pan;          //主账号
	public String expiry; 		//卡有效期
	public String serviceCode;  //服务代码
	public int	track2Len;     //二磁道长度
	public String track2;       //二磁道信息
	public int track3Len;     //三磁道长度
	public String track3;      //三磁道信息
	public String randomData;   //数据随机数
	public int plainLen;      //公共数据长度
	public String icData;       //IC卡数据
	public boolean fallback;         //是否fallback
	public int fallbackError;
	public int pinLen;        //输入PIN长度
	public String pinBlock;     //PIN密文
	public String panSn;        //卡片序列号
	public String ksn;          //密钥序列号
	public String mac;          //MAC
	public String macRandom;    //MAC随机数
	public boolean trackIsPlain;
	public String encPan;
	
	public String icKsn;
	public String macKsn;
	public String pinKsn;
	public String magKsn;
	
	/**
	 * 读写卡结果项
	 */
	public enum CardField 
	{
		//01H	读卡结果
	    cardType((byte)0x01),
		//02H	主账号.
		pan((byte)0x02),
		//03H	卡有效期
		expData((byte)0x03),
		//04H	服务码
		serviceCode((byte)0x04),
		//05H	二磁道长度
		track2Len((byte)0x05),
		//06H	三磁道长度
		track3Len((byte)0x06),
		//07H	二磁道数据
		track2((byte)0x07),
		//08H	三磁道数据
		track3((byte)0x08),
		//09H	随机数
		randomdata((byte)0x09),
		//0Ah	公开文件长度
		plaintlen((byte)0x0A),
		//0Bh	IC卡数据
		icData((byte)0x0B),
		
		fallback((byte)0x0C), 
		pinLen((byte)0x0D), 
		pinblock((byte)0x0E), 
		pansn((byte)0x0F), 
		ksn((byte)0x10), 
		mac((byte)0x11), 
		macrandom((byte)0x12), 
		encPAN((byte)0x13),
		trackisplain((byte)0x14),
		cardname((byte)0x15),
		fallback_error((byte)0x16),
		pin_ksn((byte)0x17),
		ic_ksn((byte)0x18),
		mag_ksn((byte)0x19),
		mac_ksn((byte)0x1A),
		
	    Max((byte)0xFF);
	     
	    byte tag;
	     
	    /**
	     * The int argument is narrowed to a byte, so every tag fits the one-byte keys that
	     * TlvResult stores.
	     */
	    CardField(int tag) 
	    {
	        this.tag = (byte) tag;
	    }
	    
	    public byte toByte() 
	    {
	        return this.tag;
	    }
	}

	/**
	 * Success needs a clean error code and a card type of 1, 2 or 3, which getCardTypeDesc names
	 * swipe, insert and tap; cancel, timeout and error values fail.
	 */
	public boolean isSuccess()
	{
		return result == PosConstants.ErrorCode.NOERROR
				&& (cardType == 1 || cardType == 2 || cardType == 3);
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	/**
	 * English text is used only when Config.locale equals Locale.ENGLISH, otherwise Chinese;
	 * unknown codes fall through to a formatted number, e.g. 9 gives "Card Type:9".
	 */
	public String getCardTypeDesc()
	{
		if(Config.locale.equals(Locale.ENGLISH))
		{
			switch (cardType)
			{
				case 0: return "Canceled";
				case 1: return "Swipe card";
				case 2: return "Insert card";
				case 3: return "Swing card";
				case 4: return "Force IC";
				case 5: return "Timeout";
				case 6: return "Error";
				default:
					return String.format("Card Type:%d", cardType);
			}
		}
		else
		{
			switch (cardType)
			{
				case 0: return "取消";
				case 1: return "刷卡";
				case 2: return "插卡";
				case 3: return "挥卡";
				case 4: return "强制IC卡";
				case 5: return "超时";
				case 6: return "读卡错误";
				default:
					return String.format("用卡类型:%d", cardType);
			}
		}
	}
	
	public void parse(MessageRecv recv)
	{
		result = recv.getResult();
		
		// Any other response code returns before load, leaving every card field at its default of
		// 0, null or false while result still holds the error code.
		if(!(recv.getResponseCode() == 32777))
			return;
		
		load(recv);
		
		cardType = getIntByTag(CardField.cardType);
		pan = getStringByTag(CardField.pan);
		expiry = getStringByTag(CardField.expData);
		serviceCode = getStringByTag(CardField.serviceCode);
		track2Len = getIntByTag(CardField.track2Len);
		track3Len = getIntByTag(CardField.track3Len);
		track2 = getHexByTag(CardField.track2);
		track3 = getHexByTag(CardField.track3);
		randomData = getStringByTag(CardField.randomdata);
		plainLen = getIntByTag(CardField.plaintlen);

		icData = getHexByTag(CardField.icData);

		//查找标签95并更新IC卡数据
		if (cardType == 3 && 
				(Config.deviceType == 12 
				|| Config.deviceType == 23)) 
		{
			// getValue returns the array held in the TLV map, so any edit to val also changes the
			// stored tag 0x0B bytes.
			byte[] val = getValue(CardField.icData.toByte());
			int len = val.length;
			int iStart = 0;

			while (len > 0) 
			{
				TlvItem tag = new TlvItem();
				// Each pass parses the tag and then its length, moving iStart past both; a
				// negative return from either stops the walk and leaves icData unchanged.
				int tagLen = ByteUtil.parseTag(tag, val, iStart);
				if (tagLen < 0) 
				{
					break;
				}

				iStart += tagLen;
				int valLen = ByteUtil.parseLength(tag, val, iStart);
				if (valLen < 0) 
				{
					break;
				}

				iStart += valLen;

				// On tag 95 the value bytes at iStart go through readFixed and copyBytes, icData
				// is rebuilt from the whole of val, and the walk ends.
				if (tag.hasTag(TagDef.TAG_95)) 
				{
					byte[] btable = new byte[tag.length];
					int bLen = ByteUtil.readFixed(tag.value, btable, btable.length);
					if (bLen != 0) 
					{
						ByteUtil.copyBytes(val, iStart, btable, 0, btable.length);
						Log.v("ReadCardResult", "change 95:");
						icData = ByteUtil.toHexString(val, val.length * 2, 0);
					}
					break;
				}
				// Skip this tag's value to reach the next tag.
				iStart += tag.length;
			}
		}

		panSn = getHexByTag(CardField.pansn);
		
		// A flag is true only when the tag's value equals 1.
		fallback =  isFlagByTag(CardField.fallback);

		pinLen = getIntByTag(CardField.pinLen);
		pinBlock = getHexByTag(CardField.pinblock);
		ksn = getStringByTag(CardField.ksn);
		mac = getStringByTag(CardField.mac);
		macRandom = getStringByTag(CardField.macrandom);
		trackIsPlain = isFlagByTag(CardField.trackisplain);
		cardName = getStringByTag(CardField.cardname);
		encPan = getHexByTag(CardField.encPAN);
		
		fallbackError = getIntByTag(CardField.fallback_error);
		
		icKsn = getHexByTag(CardField.ic_ksn);
		pinKsn = getHexByTag(CardField.pin_ksn);
		macKsn = getHexByTag(CardField.mac_ksn);
		magKsn = getHexByTag(CardField.mag_ksn);

		if(trackIsPlain)
		{
			// For plain tracks the lengths count hex digits to keep, e.g. a 19-byte track renders
			// as 38 characters and a length of 37 trims one.
			if (track2 != null && track2.length() > track2Len)
			{
				track2 = track2.substring(0, track2Len);
			}
			if (track3 != null && track3.length() > track3Len)
			{
				track3 = track3.substring(0, track3Len);
			}
		}
	}

	@Override
	public String toString()
	{
		return format(this);
	}
	
	/**
	 * Labels are Chinese; only the card type description follows Config.locale. The KSNs, MAC and
	 * several other fields are not printed.
	 */
	public static String format(CardReadResult readResult)
	{
		StringBuilder sb = new StringBuilder();
    	sb.append("通讯结果:" + readResult.result.toDisplayName() + "\n");
		sb.append("用卡类型:" + readResult.cardType + "\n");
    	sb.append("用卡类型说明:" + readResult.getCardTypeDesc() + "\n");
		sb.append("是否FallBack:" + (readResult.fallback ? "是" : "否") + "\n");

		sb.append("主账号:" + readResult.pan + "\n");
		sb.append("卡有效期:" + readResult.expiry + "\n");
		sb.append("服务代码:" + readResult.serviceCode + "\n");
		sb.append("二磁道长度:" + readResult.track2Len + "\n");
		sb.append("磁道二信息:" + readResult.track2 + "\n");
		sb.append("三磁道长度:" + readResult.track3Len + "\n");
		sb.append("磁道三信息:" + readResult.track3 + "\n");
		sb.append("数据随机数:" + readResult.randomData + "\n");
		sb.append("卡片序列号:" + readResult.panSn + "\n");
		sb.append("IC卡数据:" + readResult.icData + "\n");
		
		sb.append("PIN长度:" + readResult.pinLen + "\n");
		sb.append("PIN密文:" + readResult.pinBlock + "\n");
		return sb.toString();
	}
}
