package cn.welvarex.ocr;

/**
 * 识别出的卡片(身份证 LFIDCard / 银行卡 LFBankCard)
 */
public class LFCard {
}
