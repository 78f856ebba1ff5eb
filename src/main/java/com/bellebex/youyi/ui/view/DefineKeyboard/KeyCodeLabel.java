/*
 * Immutable pair of a key code and the label shown for it, used to deal shuffled characters onto
 * keyboard keys.
 */
package com.bellebex.youyi.ui.view.DefineKeyboard;

public class KeyCodeLabel {
    private Integer code;
    private String label;

    public KeyCodeLabel(Integer code, String label) {
        this.code = code;
        this.label = label;
    }

    public Integer getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
