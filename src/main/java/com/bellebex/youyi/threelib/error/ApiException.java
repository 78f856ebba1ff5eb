/*
 * Unchecked exception for API-layer errors, built either from a message or from a result code that
 * is mapped to a Chinese message.
 */
package com.bellebex.youyi.threelib.error;

/**
 * Api层异常
 */

public class ApiException extends RuntimeException {

    public static final int NO_DATA = 2;


    public ApiException(int resultCode) {
        this(getApiExceptionMessage(resultCode));
    }

    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * 错误代码对应 错误信息 定义
     *
     * @param resultCode 错误码
     * @return 对应错误的中文解释
     */
    private static String getApiExceptionMessage(int resultCode) {
        String message;
        // Only NO_DATA has its own text; any other code gets the generic "error".
        switch (resultCode) {
            case NO_DATA:
                message = "无数据";
                break;

            default:
                message =  "error";
                break;
        }
        return message;
    }
}
