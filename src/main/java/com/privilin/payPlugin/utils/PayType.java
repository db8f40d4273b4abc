/*
 * Catalog of payment methods. Each constant holds a server id (index), display strings, an image
 * file name, two int ids (btnId and lineId) and an amount limit, and all of these are mutable.
 * Three shared static lists (pay, recharge and hidden) are rebuilt by initPayOrRechargeType from a
 * server config list. It routes each entry through addListType, which overwrites the constant's
 * name, description, limit and display and files the constant into the lists. getSortedPayTypeList
 * and getSortedPayTypeListWithoutPrivilinCoin build the offered methods from those lists and fall
 * back to fixed orders when the lists are empty. getPayTypeByIndex and getSelectPayType map ids
 * back to constants.
 */
package com.privilin.payPlugin.utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public enum PayType
{
    /**
     * Constructor arguments, in order: index, name, simpleName, description, imageName, btnId,
     * lineId, limit. Indexes run from "1" to "11" without "2", and PRIVILIN_COIN's index is empty.
     * A limit of 0x7fffffff equals Integer.MAX_VALUE, so a goodPrice <= limit check holds for
     * every int price, while HAIYOU's 0 passes only prices of zero or below. HUI_YUAN_WEIXIN and
     * ALI_MM reuse the display strings and images of WEI_XIN and ALI but have their own btnId and
     * lineId in the 0x2000xx range.
     */
    PRIVILIN_COIN("", "\u6D77\u9A6C\u5E01\u652F\u4ED8 (\u66F4\u591A\u4F18\u60E0)", "", "\u8D26\u6237\u4F59\u989D: ", "zh_haimabi_pay_type.png", 0x100004, 0x100019, 0x7fffffff), ALI("1", "\u652F\u4ED8\u5B9D\u652F\u4ED8", "\u652F\u4ED8\u5B9D", "\u63A8\u8350\u4F7F\u7528\uFF0C\u65B9\u4FBF\u5FEB\u6377", "zh_ali_pay_type.png", 0x100005, 0x100020, 0x7fffffff), UNION("3", "\u94F6\u8054\u624B\u673A\u652F\u4ED8", "\u94F6 \u8054", "\u652F\u6301\u50A8\u84C4\u5361\u4FE1\u7528\u5361\uFF0C\u65E0\u9700\u5F00\u901A\u7F51\u94F6", "zh_union_pay_type.png", 0x100006, 0x100021, 5000), CARD("4", "\u624B\u673A\u5145\u503C\u5361\u652F\u4ED8", "\u5145\u503C\u5361", "\u5168\u9762\u652F\u6301\u79FB\u52A8\u3001\u8054\u901A\u548C\u7535\u4FE1\u5145\u503C\u5361", "zh_card_pay_type.png", 0x100007, 0x100022, 500), WEI_XIN("5", "\u5FAE\u4FE1\u652F\u4ED8", "\u5FAE\u4FE1", "\u8D85\u7EA7\u65B9\u4FBF\u5FEB\u6377", "zh_weixin_pay_type.png", 0x100016, 0x100023, 4000), MO9("6", "MO9\u652F\u4ED8", "MO9", "\u8F7B\u677E\u4ED8\uFF0C\u653E\u5FC3\u73A9\uFF0C\u95E8\u69DB\u4F4E", "zh_mo9_pay_type.png", 0x100017, 0x100024, 50000), PP("7", "\u94F6\u884C\u5361\u5FEB\u6377\u652F\u4ED8", "\u94F6\u884C\u5361\u5FEB\u6377", "\u652F\u6301\u50A8\u84C4\u5361\u4FE1\u7528\u5361\uFF0C\u65E0\u9700\u5F00\u901A\u7F51\u94F6", "zh_pp_pay_type.png", 0x100018, 0x100025, 2000), VOUCHER("8", "\u5145\u503C\u4EE3\u91D1\u5238", "\u5145\u503C\u4EE3\u91D1\u5238", "", "", 0x100040, 0x100041, 0x7fffffff), HAIYOU("9", "\u6D77\u6E38\u5B9D", "\u6D77\u6E38\u5B9D", "", "", 0x100042, 0x100043, 0), HUI_YUAN_WEIXIN("10", "\u5FAE\u4FE1\u652F\u4ED8", "\u5FAE\u4FE1", "\u8D85\u7EA7\u65B9\u4FBF\u5FEB\u6377", "zh_weixin_pay_type.png", 0x200016, 0x200023, 4000), ALI_MM("11", "\u652F\u4ED8\u5B9D\u652F\u4ED8", "\u652F\u4ED8\u5B9D", "\u63A8\u8350\u4F7F\u7528\uFF0C\u65B9\u4FBF\u5FEB\u6377", "zh_ali_pay_type.png", 0x200005, 0x200020, 1000);

    /**
     * Applies one server config entry to the matching constant. PRIVILIN_COIN, VOUCHER and HAIYOU are
     * never matched, so their ids are ignored. Lists must already exist (set by
     * initPayOrRechargeType), otherwise add throws.
     */
    public static void addListType(String id, Map map)
    {
        // Eight blocks follow, one each for ALI, UNION, CARD, PP, MO9, WEI_XIN, HUI_YUAN_WEIXIN
        // and ALI_MM. They are separate ifs, not else-ifs, but their indexes all differ, so at
        // most one block runs per call.
        if (id.equals(ALI.getIndex()))
        {
            // The optional fields "limit", "name" and "desc" are applied only when present and
            // non-empty; otherwise the constructor value, or the value from an earlier config,
            // stays. A limit must parse as an int: "2000" sets 2000, while "20.5" throws
            // NumberFormatException. Values are cast to String, so a non-String value throws
            // ClassCastException.
            if (map.get("limit") != null && !"".equals(map.get("limit")))
                ALI.limit = Integer.valueOf((String)map.get("limit")).intValue();
            if (map.get("name") != null && !"".equals(map.get("name")))
                ALI.name = (String)map.get("name");
            if (map.get("desc") != null && !"".equals(map.get("desc")))
                ALI.description = (String)map.get("desc");
            // Unlike the other fields, "display" is required, and a missing value throws
            // NullPointerException. "0" files the constant in both the pay and recharge lists, "1"
            // in the pay list only, "2" in the recharge list only, and any other string in the
            // hidden list.
            if (((String)map.get("display")).equals("0"))
            {
                // ArrayList accepts duplicates, so a config that lists the same id twice files the
                // constant twice.
                payList.add(ALI);
                rechargeList.add(ALI);
            } else
            if (((String)map.get("display")).equals("1"))
                payList.add(ALI);
            else
            if (((String)map.get("display")).equals("2"))
                rechargeList.add(ALI);
            else
                hidePayList.add(ALI);
            // The raw display string is stored even when it matched none of the cases, so
            // getDisplay may return a value such as "3".
            ALI.display = (String)map.get("display");
        }
        // Same steps as the ALI block, applied to UNION.
        if (id.equals(UNION.getIndex()))
        {
            if (map.get("limit") != null && !"".equals(map.get("limit")))
                UNION.limit = Integer.valueOf((String)map.get("limit")).intValue();
            if (map.get("name") != null && !"".equals(map.get("name")))
                UNION.name = (String)map.get("name");
            if (map.get("desc") != null && !"".equals(map.get("desc")))
                UNION.description = (String)map.get("desc");
            if (((String)map.get("display")).equals("0"))
            {
                payList.add(UNION);
                rechargeList.add(UNION);
            } else
            if (((String)map.get("display")).equals("1"))
                payList.add(UNION);
            else
            if (((String)map.get("display")).equals("2"))
                rechargeList.add(UNION);
            else
                hidePayList.add(UNION);
            UNION.display = (String)map.get("display");
        }
        // Same steps for CARD, which only the recharge fallback order includes by default.
        if (id.equals(CARD.getIndex()))
        {
            if (map.get("limit") != null && !"".equals(map.get("limit")))
                CARD.limit = Integer.valueOf((String)map.get("limit")).intValue();
            if (map.get("name") != null && !"".equals(map.get("name")))
                CARD.name = (String)map.get("name");
            if (map.get("desc") != null && !"".equals(map.get("desc")))
                CARD.description = (String)map.get("desc");
            if (((String)map.get("display")).equals("0"))
            {
                payList.add(CARD);
                rechargeList.add(CARD);
            } else
            if (((String)map.get("display")).equals("1"))
                payList.add(CARD);
            else
            if (((String)map.get("display")).equals("2"))
                rechargeList.add(CARD);
            else
                hidePayList.add(CARD);
            CARD.display = (String)map.get("display");
        }
        if (id.equals(PP.getIndex()))
        {
            if (map.get("limit") != null && !"".equals(map.get("limit")))
                PP.limit = Integer.valueOf((String)map.get("limit")).intValue();
            if (map.get("name") != null && !"".equals(map.get("name")))
                PP.name = (String)map.get("name");
            if (map.get("desc") != null && !"".equals(map.get("desc")))
                PP.description = (String)map.get("desc");
            if (((String)map.get("display")).equals("0"))
            {
                payList.add(PP);
                rechargeList.add(PP);
            } else
            if (((String)map.get("display")).equals("1"))
                payList.add(PP);
            else
            if (((String)map.get("display")).equals("2"))
                rechargeList.add(PP);
            else
                hidePayList.add(PP);
            PP.display = (String)map.get("display");
        }
        if (id.equals(MO9.getIndex()))
        {
            if (map.get("limit") != null && !"".equals(map.get("limit")))
                MO9.limit = Integer.valueOf((String)map.get("limit")).intValue();
            if (map.get("name") != null && !"".equals(map.get("name")))
                MO9.name = (String)map.get("name");
            if (map.get("desc") != null && !"".equals(map.get("desc")))
                MO9.description = (String)map.get("desc");
            if (((String)map.get("display")).equals("0"))
            {
                payList.add(MO9);
                rechargeList.add(MO9);
            } else
            if (((String)map.get("display")).equals("1"))
                payList.add(MO9);
            else
            if (((String)map.get("display")).equals("2"))
                rechargeList.add(MO9);
            else
                hidePayList.add(MO9);
            MO9.display = (String)map.get("display");
        }
        if (id.equals(WEI_XIN.getIndex()))
        {
            if (map.get("limit") != null && !"".equals(map.get("limit")))
                WEI_XIN.limit = Integer.valueOf((String)map.get("limit")).intValue();
            if (map.get("name") != null && !"".equals(map.get("name")))
                WEI_XIN.name = (String)map.get("name");
            if (map.get("desc") != null && !"".equals(map.get("desc")))
                WEI_XIN.description = (String)map.get("desc");
            if (((String)map.get("display")).equals("0"))
            {
                payList.add(WEI_XIN);
                rechargeList.add(WEI_XIN);
            } else
            if (((String)map.get("display")).equals("1"))
                payList.add(WEI_XIN);
            else
            if (((String)map.get("display")).equals("2"))
                rechargeList.add(WEI_XIN);
            else
                hidePayList.add(WEI_XIN);
            WEI_XIN.display = (String)map.get("display");
        }
        if (id.equals(HUI_YUAN_WEIXIN.getIndex()))
        {
            if (map.get("limit") != null && !"".equals(map.get("limit")))
                HUI_YUAN_WEIXIN.limit = Integer.valueOf((String)map.get("limit")).intValue();
            if (map.get("name") != null && !"".equals(map.get("name")))
                HUI_YUAN_WEIXIN.name = (String)map.get("name");
            if (map.get("desc") != null && !"".equals(map.get("desc")))
                HUI_YUAN_WEIXIN.description = (String)map.get("desc");
            if (((String)map.get("display")).equals("0"))
            {
                payList.add(HUI_YUAN_WEIXIN);
                rechargeList.add(HUI_YUAN_WEIXIN);
            } else
            if (((String)map.get("display")).equals("1"))
                payList.add(HUI_YUAN_WEIXIN);
            else
            if (((String)map.get("display")).equals("2"))
                rechargeList.add(HUI_YUAN_WEIXIN);
            else
                hidePayList.add(HUI_YUAN_WEIXIN);
            HUI_YUAN_WEIXIN.display = (String)map.get("display");
        }
        // ALI_MM block. Its limit and its presence in the hidden list decide whether the pay
        // receiver builds the AliAuthDialog; for example, display "3" with limit "800" sends
        // prices up to 800 down that path.
        if (id.equals(ALI_MM.getIndex()))
        {
            if (map.get("limit") != null && !"".equals(map.get("limit")))
                ALI_MM.limit = Integer.valueOf((String)map.get("limit")).intValue();
            if (map.get("name") != null && !"".equals(map.get("name")))
                ALI_MM.name = (String)map.get("name");
            if (map.get("desc") != null && !"".equals(map.get("desc")))
                ALI_MM.description = (String)map.get("desc");
            if (((String)map.get("display")).equals("0"))
            {
                payList.add(ALI_MM);
                rechargeList.add(ALI_MM);
            } else
            if (((String)map.get("display")).equals("1"))
                payList.add(ALI_MM);
            else
            if (((String)map.get("display")).equals("2"))
                rechargeList.add(ALI_MM);
            else
                hidePayList.add(ALI_MM);
            ALI_MM.display = (String)map.get("display");
        }
    }

    /**
     * Creates the hidden list if it is unset, so this method never returns null. getPayList and
     * getRechargeList return null until initPayOrRechargeType or a setter assigns their lists.
     */
    public static List getHideList()
    {
        if (hidePayList == null)
            hidePayList = new ArrayList();
        return hidePayList;
    }

    /**
     * Returns the shared field itself, so a caller that modifies the result changes what
     * getSortedPayTypeList reads.
     */
    public static ArrayList getPayList()
    {
        return payList;
    }

    /**
     * Linear search over values() in declaration order, returning the first constant whose index
     * equals the argument. An unknown index, or null, gives null, because String.equals(null) is
     * false.
     */
    public static PayType getPayTypeByIndex(String index)
    {
        PayType types[] = values();
        int length = types.length;
        for (int i = 0; i < length; i++)
        {
            PayType type = types[i];
            if (type.getIndex().equals(index))
                return type;
        }

        return null;
    }

    public static ArrayList getRechargeList()
    {
        return rechargeList;
    }

    /**
     * Maps a line id back to its type; any unmatched id, including PRIVILIN_COIN's own, falls back to
     * PRIVILIN_COIN.
     */
    public static PayType getSelectPayType(int i)
    {
        if (i == ALI.getLineId())
            return ALI;
        if (i == UNION.getLineId())
            return UNION;
        if (i == CARD.getLineId())
            return CARD;
        if (i == PP.getLineId())
            return PP;
        if (i == WEI_XIN.getLineId())
            return WEI_XIN;
        if (i == MO9.getLineId())
            return MO9;
        if (i == HUI_YUAN_WEIXIN.getLineId())
            return HUI_YUAN_WEIXIN;
        if (i == ALI_MM.getLineId())
            return ALI_MM;
        else
            return PRIVILIN_COIN;
    }

    /**
     * Privilin coin is added first only when not excluded and shown. An empty or unset pay list falls
     * back to a fixed order: one WeChat variant, then ALI, UNION, PP. For example, (false, true,
     * true) with no config gives PRIVILIN_COIN, WEI_XIN, ALI, UNION, PP.
     */
    public static List getSortedPayTypeList(boolean excludePrivilinCoin, boolean showPrivilinCoin, boolean useWeiXin)
    {
        List list = new LinkedList();
        if (!excludePrivilinCoin && showPrivilinCoin)
            list.add(PRIVILIN_COIN);
        // When config lists exist, useWeiXin is ignored, and the order is that of config entries
        // whose display was "0" or "1".
        if (payList != null && payList.size() > 0)
        {
            list.addAll(payList);
        } else
        {
            if (useWeiXin)
                list.add(WEI_XIN);
            else
                list.add(HUI_YUAN_WEIXIN);
            list.add(ALI);
            list.add(UNION);
            list.add(PP);
        }
        return list;
    }

    /**
     * Recharge counterpart: the fallback also appends CARD and never includes PRIVILIN_COIN.
     */
    public static List getSortedPayTypeListWithoutPrivilinCoin(boolean useWeiXin)
    {
        List list = new LinkedList();
        // rechargeList holds config entries whose display was "0" or "2", in arrival order;
        // useWeiXin matters only for the fallback.
        if (rechargeList != null && rechargeList.size() > 0)
        {
            list.addAll(rechargeList);
        } else
        {
            if (useWeiXin)
                list.add(WEI_XIN);
            else
                list.add(HUI_YUAN_WEIXIN);
            list.add(ALI);
            list.add(UNION);
            list.add(PP);
            list.add(CARD);
        }
        return list;
    }

    /**
     * The three lists are replaced before reading, so each call discards the previous filing
     * instead of merging with it. The constants' name, description, limit and display are not
     * reset, however, so values from an earlier config survive for any id the new config omits.
     */
    public static void initPayOrRechargeType(List list)
    {
        payList = new ArrayList();
        rechargeList = new ArrayList();
        hidePayList = new ArrayList();
        // Each element must be a Map with String keys and String values; otherwise the unchecked
        // casts throw ClassCastException.
        for (Map map : (List<Map>)list)
        {
            for (Map.Entry entry : (Set<Map.Entry>)map.entrySet())
            {
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
                // Only the "id" entry triggers addListType, which then reads the other keys from
                // the whole map, and the break stops scanning that map. A map without "id" is
                // skipped. For example, {"id":"11","display":"3","limit":"800"} sets ALI_MM's
                // limit to 800 and files it as hidden.
                if (key.equals("id"))
                {
                    addListType(value, map);
                    break;
                }
            }
        }
    }

    /**
     * Installs the caller's list as the shared pay list without copying it. Passing null or an
     * empty list makes getSortedPayTypeList use its fixed fallback order.
     */
    public static void setPayList(ArrayList payList)
    {
        PayType.payList = payList;
    }

    /**
     * Installs the caller's list as the shared recharge list; null or an empty list selects the
     * fallback order in getSortedPayTypeListWithoutPrivilinCoin.
     */
    public static void setRechargeList(ArrayList rechargeList)
    {
        PayType.rechargeList = rechargeList;
    }

    public final int getBtnId()
    {
        return btnId;
    }

    public final String getDescription()
    {
        return description;
    }

    public final String getDisplay()
    {
        return display;
    }

    public final String getImageName()
    {
        return imageName;
    }

    public final String getIndex()
    {
        return index;
    }

    /**
     * Returns the current limit, which addListType may have overwritten from config.
     */
    public final int getLimit()
    {
        return limit;
    }

    /**
     * getSelectPayType compares its argument against this value.
     */
    public final int getLineId()
    {
        return lineId;
    }

    public final String getName()
    {
        return name;
    }

    public final String getSimpleName()
    {
        return simpleName;
    }

    public final void setBtnId(int btnId)
    {
        this.btnId = btnId;
    }

    public final void setDescription(String description)
    {
        this.description = description;
    }

    public final void setDisplay(String display)
    {
        this.display = display;
    }

    public final void setImageName(String imageName)
    {
        this.imageName = imageName;
    }

    public final void setIndex(String index)
    {
        this.index = index;
    }

    public final void setLimit(int limit)
    {
        this.limit = limit;
    }

    public final void setLineId(int lineId)
    {
        this.lineId = lineId;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final void setSimpleName(String simpleName)
    {
        this.simpleName = simpleName;
    }

    private PayType(String index, String name, String simpleName, String description, String imageName, int btnId, int lineId, int limit)
    {
        // Every constant starts with display "0", which addListType treats as both pay and
        // recharge, until config overwrites it.
        display = "0";
        this.index = index;
        this.name = name;
        this.simpleName = simpleName;
        this.description = description;
        this.imageName = imageName;
        this.btnId = btnId;
        this.lineId = lineId;
        this.limit = limit;
    }

    /**
     * Instance fields of enum constants are shared process-wide, so a change through a setter or
     * addListType is seen by every caller of the constant.
     */
    private String name;
    private String description;
    private String imageName;
    private String display;
    private String simpleName;
    private String index;
    private int limit;
    /**
     * These static lists are shared by all callers and are null until initPayOrRechargeType or a
     * setter assigns them, except that getHideList also creates hidePayList.
     */
    private static ArrayList hidePayList;
    private static ArrayList payList;
    private static ArrayList rechargeList;
    private int btnId;
    private int lineId;

}
