/*
 * Callbacks from the code keypad for a send-button press and a completed code.
 */
package com.bellebex.youyi.ui.view.msgkeypad;

import com.bellebex.youyi.ui.view.CountDownHelper;

public interface MsgCodeKeypadListener {
    void onSendRequested(CountDownHelper countdown);
    void onCodeEntered(CharSequence vCode);
}
