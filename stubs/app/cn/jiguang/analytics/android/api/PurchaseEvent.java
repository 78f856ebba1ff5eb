// Stand-in for the JAnalytics SDK (not served by a registry): the app's statistics calls do nothing.
package cn.jiguang.analytics.android.api;

public class PurchaseEvent extends Event {
    public PurchaseEvent setPurchaseGoodsid(String goodsId) {
        return this;
    }

    public PurchaseEvent setPurchaseGoodsname(String goodsName) {
        return this;
    }

    public PurchaseEvent setPurchasePrice(double price) {
        return this;
    }

    public PurchaseEvent setPurchaseSuccess(boolean success) {
        return this;
    }

    public PurchaseEvent setPurchaseCurrency(Currency currency) {
        return this;
    }

    public PurchaseEvent setPurchaseGoodstype(String goodsType) {
        return this;
    }

    public PurchaseEvent setPurchaseGoodsCount(int count) {
        return this;
    }
}
