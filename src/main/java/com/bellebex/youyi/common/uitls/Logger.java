/*
 * Logging entry points whose bodies are empty, so every call produces no output.
 */
package com.bellebex.youyi.common.uitls;

/**
 * 日志工具类,当前不输出任何日志
 */
public class Logger {

    public static void logVerbose(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }
}
