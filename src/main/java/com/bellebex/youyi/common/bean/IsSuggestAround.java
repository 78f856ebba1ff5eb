/*
 * Holds one recommended-merchant flag; as a primitive int it starts at 0, meaning no, until set.
 */
package com.bellebex.youyi.common.bean;

import java.io.Serializable;

/**
 *   推荐商户  行业限制参数
 */

public class IsSuggestAround implements Serializable {

   private int isSuggestAroundMerch;//0否1是

    public int getIsSuggestAroundMerch() {
        return isSuggestAroundMerch;
    }

    public void setIsSuggestAroundMerch(int isSuggestAroundMerch) {
        this.isSuggestAroundMerch = isSuggestAroundMerch;
    }
}
