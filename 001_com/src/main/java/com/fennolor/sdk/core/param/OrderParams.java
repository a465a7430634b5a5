/*
 * Keeps a reference to the game's pay map rather than a copy, so each getter reads the map's
 * current entry and returns null for an absent key. Only the price is parsed ahead of time, at
 * construction.
 */
package com.fennolor.sdk.core.param;

import java.util.Map;

/**
 * An order from the game's pay map; each key is named as its getter, e.g. "roleId" for getRoleId.
 */
public class OrderParams {
    private final Map<String, String> order;
    // price is in cents
    private final int price;

    public OrderParams(Map<String, String> _order) {
        order = _order;
        // Integer.parseInt throws NumberFormatException for a missing, non-numeric or
        // out-of-int-range price, so no order can be built without a valid one; for example, "600"
        // gives 600.
        price = Integer.parseInt(_order.get("price"));
    }

    public String getRoleId() { return order.get("roleId"); }
    public String getRoleName() { return order.get("roleName"); }
    public String getLv() { return order.get("lv"); }
    public int getPrice() { return price; }
    public String getExchangeRate() { return order.get("exchangeRate"); }
    public String getProductId() { return order.get("productId"); }
    public String getProductCount() { return order.get("productCount"); }
    public String getCurrencyName() { return order.get("currencyName"); }
    public String getAppName() { return order.get("appName"); }
    public String getServerName() { return order.get("serverName"); }
    public String getBalance() { return order.get("balance"); }
    public String getVip() { return order.get("vip"); }
    public String getPartyName() { return order.get("partyName"); }
    public String getCompany() { return order.get("company"); }
    public String getExt() { return order.get("ext"); }
}
