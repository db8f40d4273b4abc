/*
 * A Serializable order record with public fields. Each new instance gets a random UUID id, a zero
 * price and an empty userParam, while the other strings start as null.
 */
package com.privilin.payPlugin.infos;

import java.io.Serializable;
import java.util.UUID;

public final class ZHPayOrderInfo implements Serializable {

    private static final long serialVersionUID = -3472224948560957944L;
    public String id = UUID.randomUUID().toString();
    public String orderNo;
    public float goodPrice = 0;
    public String gameName;
    public String goodName;
    public String showUrl;
    public String userParam = "";

    @Override
    public final ZHPayOrderInfo clone() {
        ZHPayOrderInfo info = new ZHPayOrderInfo();
        // Overwrites the fresh UUID from the constructor, so the copy keeps the original's id; the
        // string fields are shared references.
        info.id = id;
        info.orderNo = orderNo;
        info.goodName = goodName;
        info.goodPrice = goodPrice;
        info.gameName = gameName;
        info.showUrl = showUrl;
        info.userParam = userParam;
        return info;
    }

}
