package com.mf.mpos.types;

import java.util.Locale;

public class PosConstants {
	
	/**
	 * <strong>功能:</strong> 返回结果代码<br>
	 */
	public enum ErrorCode {
		/**
		 * <strong>无错误</strong>
		 */
		NOERROR,
		/**
		 * <strong>指令不支持错误</strong>
		 */
		CMDNOTSUPPORT,
		/**
		 * <strong>参数错误</strong>
		 */
		PARAMSERR,
		/**
		 * <strong>返回数据长度错误</strong>
		 */
		DATALENERR,
		/**
		 * <strong>返回数据解析错误</strong>
		 */
		PARSEDATAERR,
		/**
		 * <strong>返回数据校验错误</strong>
		 */
		LRCDATAERR,
		/**
		 * <strong>其它</strong>
		 */
		OTHERERR,
		/**
		 * <strong>超时</strong>
		 */
		TIMEOUT,
		/**
		 * <strong>状态</strong>
		 */
		STATUS,
		/**
		 * <strong>连接失败</strong>
		 */
		CONNFAIL,
		/**
		 * <strong>未连接</strong>
		 */
		CONNDISCONNECT,
		/**
		 * <strong>取消</strong>
		 */
		CANCEL;

		/**
		 * With an English locale the raw constant name is always returned; otherwise only five
		 * codes get Chinese text and the rest fall back to their name.
		 */
		public String toDisplayName() {
			if(Config.locale.equals(Locale.ENGLISH))
				return this.name();
			
			if (this == CANCEL) {
				return "已取消";
			} else if (this == CMDNOTSUPPORT) {
				return "命令不支持";
			} else if (this == CONNDISCONNECT) {
				return "设备未连接";
			} else if (this == CONNFAIL) {
				return "连接失败";
			} else if (this == TIMEOUT) {
				return "接收超时";
			}
			return this.name();
		}
	}

	
	/**
	 * <strong>功能:</strong> 刷卡方法<br>
	 * <strong>描述:</strong>
	 * <ul>
	 * <li>MAGCARD刷磁卡，ICCARD刷IC卡，RFID刷RFID卡，USERCACEL用户取消
	 * <li>FORCEIC强制使用IC卡，TIMEOVER刷卡超时，CHECKERR刷卡检验错误
	 * </ul>
	 */
	public enum CardType {

		/**
		 * <strong>用户取消</strong>
		 */
		USERCACEL,
		/**
		 * <strong>磁条卡</strong>
		 */
		MAGCARD,
		/**
		 * <strong>IC卡</strong>
		 */
		ICCARD,
		/**
		 * <strong>RIID卡</strong>
		 */
		RFID,
		/**
		 * <strong>强制使用IC</strong>
		 */
		FORCEIC,
		/**
		 * <strong>超时</strong>
		 */
		TIMEOVER,
		/**
		 * <strong>校验错误</strong>
		 */
		CHECKERR;

		/**
		 * This ignores Config.locale, so the Chinese text is returned even under an English
		 * locale.
		 */
		public String toDisplayName() {
			
			if (this == USERCACEL) {
				return "用户取消";
			} else if (this == MAGCARD) {
				return "磁条卡";
			} else if (this == ICCARD) {
				return "IC卡";
			} else if (this == RFID) {
				return "RIID卡";
			} else if (this == FORCEIC) {
				return "强制使用IC卡";
			} else if (this == TIMEOVER) {
				return "超时";
			} else if (this == CHECKERR) {
				return "校验错误";
			} else {
				return this.name();
			}
		}
	}


	/**
	 * <strong>功能:</strong> 密钥索引<br>
	 */
	public enum KeyIndex {
		/**
		 * <strong>0</strong>
		 */
		INDEX0(0),
		/**
		 * <strong>1</strong>
		 */
		INDEX1(1),
		/**
		 * <strong>2</strong>
		 */
		INDEX2(2),
		/**
		 * <strong>3</strong>
		 */
		INDEX3(3),
		/**
		 * <strong>4</strong>
		 */
		INDEX4(4),
		/**
		 * <strong>5</strong>
		 */
		INDEX5(5),
		/**
		 * <strong>6</strong>
		 */
		INDEX6(6),
		/**
		 * <strong>7</strong>
		 */
		INDEX7(7),
		/**
		 * <strong>8</strong>
		 */
		INDEX8(8),
		/**
		 * <strong>9</strong>
		 */
		INDEX9(9);

		private int m_key;

		/**
		 * <strong>功能:</strong> 构造函数<br>
		 * <strong>描述:</strong> 设置类型
		 * 
		 * @param type
		 *            类型
		 */
		KeyIndex(int type) {
			this.m_key = type;
		}

		/**
		 * <strong>功能:</strong> 返回值<br>
		 * 
		 * @return 返回值
		 */
		public byte toByte() {
			// The values 0 to 9 fit in one byte without change.
			return (byte) m_key;
		}
	}

	public enum KeyLoadType {
		WORKKEYLOAD(0),
		MAINKEYLOAD(1),
		KEKLOAD(2),
		/**
		 * 0xff casts to byte -1; whoever reads it must treat the byte as unsigned to get 255.
		 */
		DEFAULT(0xff);

		private int m_status;
		KeyLoadType(int type) {
			this.m_status = type;
		}
		public byte toByte() {
			return (byte)m_status;
		}
	};
	/**
	 * <strong>功能:</strong> 是否<br>
	 */
	public enum YesNo {
		/**
		 * <strong>否</strong>
		 */
		NO(0x30),
		/**
		 * <strong>是</strong>
		 */
		YES(0x31);

		private int m_force;

		/**
		 * <strong>功能:</strong> 构造函数<br>
		 * <strong>描述:</strong> 设置类型
		 * 
		 * @param type
		 *            类型
		 */
		YesNo(int type) {
			this.m_force = type;
		}

		/**
		 * <strong>功能:</strong> 返回值<br>
		 * 
		 * @return 返回值
		 */
		public byte toByte() {
			return (byte) m_force;
		}
	}

	/**
	 * FULL sends 6 and PART sends 1; the byte holds these exact codes, not an ordinal.
	 */
	public enum CheckFullOrPart {
		FULL(6),
		PART(1);
		private int m_type;

		CheckFullOrPart(int type) {
			m_type = type;
		}

		public byte toByte() {
			return (byte) m_type;
		}
	};

	/**
	 * <strong>功能:</strong> 授权允许<br>
	 */
	public enum Permission {
		/**
		 * <strong>禁止</strong>
		 */
		FORBIT(0),
		/**
		 * <strong>允许</strong>
		 */
		PERMIT(1);

		private int m_permit;

		/**
		 * <strong>功能:</strong> 构造函数<br>
		 * <strong>描述:</strong> 设置类型
		 * 
		 * @param type
		 *            类型
		 */
		Permission(int type) {
			this.m_permit = type;
		}

		/**
		 * <strong>功能:</strong> 返回值<br>
		 * 
		 * @return 返回值
		 */
		public byte toByte() {
			return (byte) m_permit;
		}
	}

	/**
	 * <strong>功能:</strong> 工作密钥类型<br>
	 */
	public enum WorkKeyType {
		/**
		 * <strong>个人识别密钥密文单倍长度，MAC密钥密文单倍长度，磁道密钥密文单倍长度</strong>
		 */
		SIGNALE(1),
		/**
		 * <strong>个人识别密钥密文双倍长度，MAC密钥密文双倍长度，磁道密钥密文双倍长度</strong>
		 */
		DOUBLE(2),
		/**
		 * <strong>个人识别密钥密文双倍长度，MAC密钥密文双倍长度，磁道密钥密文单倍长度</strong>
		 */
		DOUBLEMAG(3),
		/**
		 * <strong>个人识别密钥密文单倍长度，MAC密钥密文单倍长度，磁道密钥密文双倍长度</strong>
		 */
		SIGNALEMAG(4);

		private int m_workKeyType;

		/**
		 * <strong>功能:</strong> 构造函数<br>
		 * <strong>描述:</strong> 设置类型
		 * 
		 * @param workKeyType
		 *            类型
		 */
		WorkKeyType(int workKeyType) {
			this.m_workKeyType = workKeyType;
		}

		/**
		 * <strong>功能:</strong> 返回值<br>
		 * 
		 * @return 返回值
		 */
		public byte toByte() {
			return (byte) m_workKeyType;
		}
	}

	public enum MainKeyType {
		/**
		 * <strong>单倍</strong>
		 */
		SIGNALE(1),
		/**
		 * <strong>双倍</strong>
		 */
		DOUBLE(2);

		private int m_mainKeyLen;

		MainKeyType(int keyLen) {
			this.m_mainKeyLen = keyLen;
		}

		public byte toByte() {
			return (byte) m_mainKeyLen;
		}
	}

	/**
	 * <strong>功能:</strong> 加密方案<br>
	 */
	public enum KeyEncryptType {
		/**
		 * <strong>密钥KEK加密传输</strong>
		 */
		KEK(0),
		/**
		 * <strong>主密钥加密传输</strong>
		 */
		MAINKEY(1),
		/**
		 * <strong>密钥明文传输</strong>
		 */
		PLAINTEXT(2),
		/**
		 * <strong>密钥SN加密传输</strong>
		 */
		KEK_SN(3),
		/**
		 * <strong>密钥FIXED加密传输</strong>
		 */
		KEK_FIXED(4),
		/**
		 * <strong>密钥DXY_TEST加密传输</strong>
		 */
		KEK_DXY_TEST(5),
		/**
		 * <strong>密钥DXY_PRODUCE加密传输</strong>
		 */
		KEK_DXY_PRODUCE(6);

		private int m_encrypt;

		/**
		 * <strong>功能:</strong> 构造函数<br>
		 * <strong>描述:</strong> 设置类型
		 * 
		 * @param encrypt
		 *            类型
		 */
		KeyEncryptType(int encrypt) {
			this.m_encrypt = encrypt;
		}

		/**
		 * <strong>功能:</strong> 字节类型<br>
		 * 
		 * @return 字节类型
		 */
		public byte toByte() {
			return (byte) m_encrypt;
		}
	}

	/**
	 * <strong>功能:</strong> 算法<br>
	 */
	public enum MacAlgorithm {
		/**
		 * <strong>ucb算法</strong>
		 */
		UCB(0),
		/**
		 * <strong>x99模式</strong>
		 */
		X99(1),
		/**
		 * <strong>ebc算法</strong>
		 */
		EBC(2),
		/**
		 * <strong>加密MAC模式，UPAY校验</strong>
		 */
		ENCRYPTION_MAC_UPAY(10),
		/**
		 * <strong>加密MAC模式，X99校验</strong>
		 */
		ENCRYPTION_MAC_X99(11),
		/**
		 * <strong>加密MAC模式，X919校验</strong>
		 */
		ENCRYPTION_MAC_X919(12),
		/**
		 * <strong>加密MAC模式，XOR校验</strong>
		 */
		ENCRYPTION_MAC_XOR(13),
		/**
		 * <strong>加密MAC模式，UPAY校验，动态密钥</strong>
		 */
		ENCRYPTION_MAC_UPAY_DUCKPT(110),
		/**
		 * <strong>加密MAC模式，X99校验，动态密钥</strong>
		 */
		ENCRYPTION_MAC_X99_DUCKPT(111),
		/**
		 * <strong>加密MAC模式，X919校验，动态密钥</strong>
		 */
		ENCRYPTION_MAC_X919_DUCKPT(112),
		/**
		 * <strong>加密MAC模式，XOR校验，动态密钥</strong>
		 */
		ENCRYPTION_MAC_XOR_DUCKPT(113);

		private int m_macAlg;

		/**
		 * <strong>功能:</strong> 构造函数<br>
		 * <strong>描述:</strong> 设置类型
		 * 
		 * @param macType
		 *            类型
		 */
		MacAlgorithm(int macType) {
			this.m_macAlg = macType;
		}

		/**
		 * <strong>功能:</strong> 字节类型<br>
		 * 
		 * @return 字节类型
		 */
		public byte toByte() {
			return (byte) m_macAlg;
		}
	}

	/**
	 * <strong>功能:</strong> 掩码<br>
	 */
	public enum MaskType {
		/**
		 * <strong>无掩码</strong>
		 */
		NOMASK(0),
		/**
		 * <strong>有掩码</strong>
		 */
		MASK(1);

		private int m_mask;

		/**
		 * <strong>功能:</strong> 构造函数<br>
		 * <strong>描述:</strong> 设置类型
		 * 
		 * @param mask
		 *            类型
		 */
		MaskType(int mask) {
			this.m_mask = mask;
		}

		/**
		 * <strong>功能:</strong> 字节类型<br>
		 * 
		 * @return 字节类型
		 */
		public byte toByte() {
			return (byte) m_mask;
		}
	}

	// <strong>功能:</strong>磁道类型<br>
	public enum TrackType {
		/**
		 * <strong>二磁道</strong>
		 */
		TRACK2(2),
		/**
		 * <strong>三磁道</strong>
		 */
		TRACK3(4),
		/**
		 * <strong>合并</strong>
		 */
		COMBINED(6),
		/**
		 * <strong>N格式二磁道</strong>
		 */
		TRACK2_N(18),
		TRACK3_N(20),
		COMBINED_N(22);

		private int m_track;

		TrackType(int track) {
			this.m_track = track;
		}

		public byte toByte() {
			return (byte) m_track;
		}
	}

	// <strong>功能:</strong>开启支持<br>
	public enum CardMode {
		/**
		 * <strong>磁条卡</strong>
		 */
		MAGCARD(1),
		/**
		 * <strong>IC卡</strong>
		 */
		IC(2),
		/**
		 * <strong>磁IC卡</strong>
		 */
		COMBINED(3),
		/**
		 * <strong>RFID</strong>
		 */
		RFID(4),
		/**
		 * <strong>磁卡 RFID</strong>
		 */
		MAG_RFID(5),
		/**
		 * <strong> IC卡 RFID</strong>
		 */
		IC_RFID(6),
		/**
		 * <strong> 磁卡 IC卡 RFID</strong>
		 */
		MAG_IC_RFID(7);

		private int m_type;

		/**
		 * <strong>功能:</strong> 构造函数<br>
		 * <strong>描述:</strong> 设置类型
		 * 
		 * @param type
		 *            类型
		 */
		CardMode(int type) {
			this.m_type = type;
		}

		/**
		 * <strong>功能:</strong> 返回值<br>
		 * 
		 * @return 返回值
		 */
		public byte toByte() {
			return (byte) m_type;
		}
	}

	/**
	 * <strong>功能:</strong> 连接方式<br>
	 * <strong>描述:</strong>
	 * <ul>
	 * <li>BLUETOOTH 蓝牙
	 * <li>AUDIO 音频
	 * <li>BLE 蓝牙4.0
	 * </ul>
	 */
	public enum ConnectType {
		BLUETOOTH, AUDIO, BLE
	}

	/**
	 * <strong>功能:</strong> 交易类型<br>
	 * <strong>描述:</strong> 当前交易的所有类型
	 */
	public enum TransFunc {
		/**
		 * <strong>查询</strong>
		 */
		FUNC_BALANCE,

		/**
		 * <strong>消费</strong>
		 */
		FUNC_SALE,
		/**
		 * <strong>预授权</strong>
		 */
		FUNC_PREAUTH,
		/**
		 * <strong>联机交易</strong>
		 */
		FUNC_AUTHSALE,
		/**
		 * <strong>电子签名</strong>
		 */
		FUNC_AUTHSALEOFF,
		/**
		 * <strong>预授权完成</strong>
		 */
		FUNC_AUTHSETTLE,
		/**
		 * <strong>预授权追加</strong>
		 */
		FUNC_ADDTO_PREAUTH,
		/**
		 * <strong>退货</strong>
		 */
		FUNC_REFUND,
		/**
		 * <strong>消费撤销</strong>
		 */
		FUNC_VOID_SALE,
		/**
		 * <strong>联机交易撤销</strong>
		 */
		FUNC_VOID_AUTHSALE,
		/**
		 * <strong>预授权完成撤销</strong>
		 */
		FUNC_VOID_AUTHSETTLE,
		/**
		 * <strong>预授权撤销</strong>
		 */
		FUNC_VOID_PREAUTH, /* 11 */
		/**
		 * <strong>退货撤销</strong>
		 */
		FUNC_VOID_REFUND,
		/**
		 * <strong>脱机上传</strong>
		 */
		FUNC_OFFLINE,
		/**
		 * <strong>调整</strong>
		 */
		FUNC_ADJUST,
		/**
		 * <strong>电子现金圈存</strong>
		 */
		FUNC_EP_LOAD,
		/**
		 * <strong>电子现金消费</strong>
		 */
		FUNC_EP_PURCHASE,
		/**
		 * <strong>现金·电子现金</strong>
		 */
		FUNC_CASH_EP_LOAD,
		/**
		 * <strong>不绑定圈存</strong>
		 */
		FUNC_NOT_BIND_EP_LOAD,
		/**
		 * <strong>分期</strong>
		 */
		FUNC_INSTALMENT,
		/**
		 * <strong>分期撤销</strong>
		 */
		FUNC_VOID_INSTALMENT,
		/**
		 * <strong>多用途积分销售</strong>
		 */
		FUNC_BONUS_IIS_SALE,
		/**
		 * <strong>多用途积分撤销</strong>
		 */
		FUNC_VOID_BONUS_IIS_SALE,
		/**
		 * <strong>联盟积分消费</strong>
		 */
		FUNC_BONUS_ALLIANCE,
		/**
		 * <strong>联盟积分消费撤销</strong>
		 */
		FUNC_VOID_BONUS_ALLIANCE,
		/**
		 * <strong>联盟积分现查</strong>
		 */
		FUNC_ALLIANCE_BALANCE,
		/**
		 * <strong>联盟积分退货</strong>
		 */
		FUNC_ALLIANCE_REFUND,
		/**
		 * <strong>银联积分签到</strong>
		 */
		FUNC_INTEGRALSIGNIN,
		/**
		 * <strong>快速消费</strong>
		 */
		FUNC_QPBOC,
		/**
		 * <strong>电子钱包消费</strong>
		 */
		FUNC_EC_PURCHASE,
		/**
		 * <strong>电子钱包圈存</strong>
		 */
		FUNC_EC_LOAD,
		/**
		 * <strong>电子钱包现金圈存</strong>
		 */
		FUNC_EC_LOAD_CASH,
		/**
		 * <strong>电子钱包不绑定圈存</strong>
		 */
		FUNC_EC_NOT_BIND_OUT,
		/**
		 * <strong>电子钱包不绑定圈存</strong>
		 */
		FUNC_EC_NOT_BIND_IN,
		/**
		 * <strong>电子钱包现金圈存撤销</strong>
		 */
		FUNC_EC_VOID_LOAD_CASH,
		/**
		 * <strong>电子钱包退货</strong>
		 */
		FUNC_EC_REFUND,
		/**
		 * <strong>电子钱包余额查询</strong>
		 */
		FUNC_EC_BALANCE,
		/**
		 * <strong>预约消费交易</strong>
		 */
		FUNC_APPOINTMENT_SALE,
		/**
		 * <strong>预约消费交易撤销</strong>
		 */
		FUNC_VOID_APPOINTMENT_SALE,
		/**
		 * <strong>磁条卡现金充值（离线入账）</strong>
		 */
		FUNC_MAG_LOAD_CASH,
		/**
		 * <strong>磁条卡账号充值（离线入账）</strong>
		 */
		FUNC_MAG_LOAD_ACCOUNT,
		/**
		 * <strong>电话订购:消费</strong>
		 */
		FUNC_PHONE_SALE,
		/**
		 * <strong>电话订购:消费撤销</strong>
		 */
		FUNC_VOID_PHONE_SALE,
		/**
		 * <strong>电话订购:退货</strong>
		 */
		FUNC_REFUND_PHONE_SALE,
		/**
		 * <strong>电话订购:预授权</strong>
		 */
		FUNC_PHONE_PREAUTH,
		/**
		 * <strong>电话订购:预授权撤销</strong>
		 */
		FUNC_VOID_PHONE_PREAUTH,
		/**
		 * <strong>电话订购:授权完成</strong>
		 */
		FUNC_PHONE_AUTHSALE,
		/**
		 * <strong>电话订购:电子签名</strong>
		 */
		FUNC_PHONE_AUTHSALEOFF,
		/**
		 * <strong>电话订购:授权完成撤销</strong>
		 */
		FUNC_VOID_PHONE_AUTHSALE,
		/**
		 * <strong>电话订购:余额查询</strong>
		 */
		FUNC_PHONE_BALANCE,
		/**
		 * <strong>订购:消费</strong>
		 */
		FUNC_ORDER_SALE,
		/**
		 * <strong>订购:消费撤销</strong>
		 */
		FUNC_VOID_ORDER_SALE,
		/**
		 * <strong>订购:预授权</strong>
		 */
		FUNC_ORDER_PREAUTH,
		/**
		 * <strong>订购:预授权撤销</strong>
		 */
		FUNC_VOID_ORDER_PREAUTH,
		/**
		 * <strong>订购:授权完成</strong>
		 */
		FUNC_ORDER_AUTHSALE,
		/**
		 * <strong>订购:授权完成撤销</strong>
		 */
		FUNC_VOID_ORDER_AUTHSALE,
		/**
		 * <strong>订购:电子签名</strong>
		 */
		FUNC_ORDER_AUTHSALEOFF,
		/**
		 * <strong>订购:退货</strong>
		 */
		FUNC_ORDER_REFUND,
		/**
		 * <strong>脚本</strong>
		 */
		FUNC_EMV_SCRIPE,
		/**
		 * <strong>EMV退货</strong>
		 */
		FUNC_EMV_REFUND,
		/**
		 * <strong>PBOC日志</strong>
		 */
		FUNC_PBOC_LOG,
		/**
		 * <strong>圈存日志</strong>
		 */
		FUNC_LOAD_LOG,
		/**
		 * <strong>冲正</strong>
		 */
		FUNC_REVERSAL,
		/**
		 * <strong>TC上送</strong>
		 */
		FUNC_TC,
		/**
		 * <strong>结算</strong>
		 */
		FUNC_SETTLE,
		/**
		 * <strong>总数</strong>
		 */
		COUNTTRANSTYPECOUNT
	}

	/**
	 * <strong>功能 :</strong>交易结果类型<br>
	 */
	public enum TransResult {
		/**
		 * <strong>成功</strong>
		 */
		SUCC,
		/**
		 * <strong>完成</strong>
		 */
		ACCEPT,
		/**
		 * <strong>拒绝</strong>
		 */
		REJECT,
		/**
		 * <strong>联机</strong>
		 */
		ONLINE,
		/**
		 * <strong>失败</strong>
		 */
		FAIL,
		/**
		 * <strong>降级</strong>
		 */
		FALLBACK
	}

}
