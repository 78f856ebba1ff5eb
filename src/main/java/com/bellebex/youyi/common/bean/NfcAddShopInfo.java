/*
 * Bundles the data for an NFC store application: an address id, a list of store entries, the store
 * count, the 0/1 audience flag and a list of store names.
 */
package com.bellebex.youyi.common.bean;

import java.util.List;

public class NfcAddShopInfo {
    private String addrId;
    private List<ApplyShopInfo> nfcStoreList;
    private String applyNum;//必填，进件申请门店数
    private String forTeamLeader;//必填，对团队长（0）、对服务商（1）
    private List<String> nfcStoreNameList;//nfc门店名称列表

    /**
     * Returns the stored list reference itself, and the setter keeps the caller's list, so a
     * change made through either side is seen by both.
     */
    public List<ApplyShopInfo> getNfcStoreList() {
        return nfcStoreList;
    }

    public void setNfcStoreList(List<ApplyShopInfo> nfcStoreList) {
        this.nfcStoreList = nfcStoreList;
    }

    public String getAddrId() {
        return addrId;
    }

    public void setAddrId(String addrId) {
        this.addrId = addrId;
    }

    public String getApplyNum() {
        return applyNum;
    }

    public void setApplyNum(String applyNum) {
        this.applyNum = applyNum;
    }

    public String getForTeamLeader() {
        return forTeamLeader;
    }

    public void setForTeamLeader(String forTeamLeader) {
        this.forTeamLeader = forTeamLeader;
    }

    public List<String> getNfcStoreNameList() {
        return nfcStoreNameList;
    }

    public void setNfcStoreNameList(List<String> nfcStoreNameList) {
        this.nfcStoreNameList = nfcStoreNameList;
    }
}
