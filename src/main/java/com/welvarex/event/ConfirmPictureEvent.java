package com.welvarex.event;

/**
 * 图片已确认使用(ConfirmPictureActivity 发出)
 */
public class ConfirmPictureEvent {
}
