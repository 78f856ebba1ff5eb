package com.bellebex.youyi.common.bean;

import java.util.List;

/**
 * pages is a string; callers parse it as an int.
 */
public class HsyLifeMerchantList {
    /**
     * Null or non-numeric text cannot be parsed as an int, so check it before parsing.
     */
    private String pages;//总页数
    /**
     * Null until set; an empty page may also arrive as an empty list.
     */
    private List<HsyLifeMerchant> lifeMerchants;

    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public List<HsyLifeMerchant> getLifeMerchants() {
        return lifeMerchants;
    }

    public void setLifeMerchants(List<HsyLifeMerchant> lifeMerchants) {
        this.lifeMerchants = lifeMerchants;
    }
}
