/*
 * Edit text that keeps the real characters of a masked input outside its visible text. Each
 * character is encrypted with the device id and stored at the index of its '*' placeholder.
 * getPasses decrypts the entries and joins them in order. insertPass and removePass must be called
 * with the same index as the matching text edit so that both stay aligned.
 */
package com.bellebex.youyi.ui.view.DefineKeyboard;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.CryptoUtil;

import java.util.ArrayList;
import java.util.List;

public class SelfEditText extends AppCompatEditText {
    private List<String> entries = new ArrayList<String>();

    public SelfEditText(Context context) {
        super(context);
    }

    public SelfEditText(Context context, AttributeSet atts) {
        super(context, atts);
    }

    public SelfEditText(Context context, AttributeSet atts, int i) {
        super(context, atts, i);
    }

    public String getPasses() {
        String pass = "";
        for (String item : entries) {
            try {
                // An entry that fails to decrypt is logged and skipped, so the result can be
                // shorter than the list.
                pass += CryptoUtil.decrypt(item, AppConfig.getDeviceId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pass;
    }

    public void insertPass(int i, String s) {
        try {
            entries.add(i, CryptoUtil.encrypt(s, AppConfig.getDeviceId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removePass(int i) {
        try {
            // An out-of-range index is logged and otherwise ignored.
            entries.remove(i);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void clearPasses() {
        entries.removeAll(entries);
    }

}
