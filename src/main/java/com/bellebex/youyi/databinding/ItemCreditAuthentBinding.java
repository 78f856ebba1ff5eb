package com.bellebex.youyi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.UndersignCardPack;
import com.pelritra.library.listener.CardPackActionListener;

/**
 * Written by hand in place of the data-binding class of layout item_credit_authent (no
 * data-binding compiler runs in this build): shows one card and reports a tap on it to the
 * listener.
 */
public class ItemCreditAuthentBinding {
    public final View cardLayout;
    /**
     * Set after inflate; a tap before a listener and a card are both set is ignored.
     */
    public CardPackActionListener<UndersignCardPack> listener;
    private final TextView bankName;
    private final TextView cardNo;
    private UndersignCardPack item;

    private ItemCreditAuthentBinding(View root) {
        cardLayout = root;
        bankName = (TextView) root.findViewById(R.id.bank_name);
        cardNo = (TextView) root.findViewById(R.id.card_no);
        // The whole row takes the tap and reports the card bound last.
        root.setOnClickListener(v -> {
            if (listener != null && item != null) {
                listener.onItemClick(v, item);
            }
        });
    }

    public static ItemCreditAuthentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached and added by hand, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.item_credit_authent, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemCreditAuthentBinding(root);
    }

    public View getRoot() {
        return cardLayout;
    }

    /** Binds the card; the adapter hands the item over as its only variable. */
    public boolean setVariable(int variableId, Object value) {
        // variableId is ignored; any other value, null included, returns false and keeps the card
        // shown before.
        if (!(value instanceof UndersignCardPack)) {
            return false;
        }
        // Kept so a tap reports the card now on screen.
        item = (UndersignCardPack) value;
        bankName.setText(item.getBankName());
        cardNo.setText(item.getBankAccountNoMask());
        return true;
    }
}
