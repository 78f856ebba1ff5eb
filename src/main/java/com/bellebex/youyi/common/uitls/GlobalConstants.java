package com.bellebex.youyi.common.uitls;

/**
 * Constants shared with the Kotlin screens.
 */
public class GlobalConstants {
    /**
     * The success code, the same as AppConfig.channel.
     */
    public static final String CHANNEL = AppConfig.channel;
}
