/*
 * Filters lists of PlusStoreBasicItem by type and purchase state, handing each per-item test to
 * PlusStoreBasicItem.Helper. The finder methods return the first match in list order, or null. The
 * check methods report whether any item matches. The maturity filter collects network-service
 * items that will lapse within seven days or that pass getCanBuyUseRecords. Every method except
 * the maturity filter accepts null and empty lists.
 */
package com.tortafen.lib.telematics.utility;

import com.tortafen.lib.telematics.model.market.PlusStoreBasicItem;

import java.util.ArrayList;

public class PlusStoreBasicHelper {

    static String TAG = "PlusStoreBasicHelper";
    /**
     * Seven days in milliseconds (604,800,000), compared against the remaining time in
     * getNetworkServicesRelatedItemsMaturity.
     */
    public static long DAY_7 = 7*24*60*60*1000L;

    /**
     *篩選網路服務類到期
     * @return 網路服務類未續約且到期將解約
     */
    public static ArrayList<PlusStoreBasicItem> getNetworkServicesRelatedItemsMaturity(ArrayList<PlusStoreBasicItem> plusStoreBasicItemList){
        ArrayList<PlusStoreBasicItem> plusStoreBasicItemsInMaturity = new ArrayList<>();
        for (PlusStoreBasicItem item : plusStoreBasicItemList){
            if(PlusStoreBasicItem.Helper.isNetworkServicesRelatedType(item)){
                if(PlusStoreBasicItem.Helper.getBuyableHasBuy(item)){
                    if (!item.getAutoRenewing()) {
                        // The limit is in epoch seconds, so it is scaled to milliseconds first. A
                        // limit three days away leaves 259,200,000, which is under DAY_7, so the
                        // item is kept. A limit already passed gives a negative value, so that
                        // item is kept too.
                        long time = (item.getLimitTimeEpoch() * 1000L) - System.currentTimeMillis();
                        DebugHelper.log(TAG, "time:" + time);
                        if (time < DAY_7) {
                            DebugHelper.log(TAG, "剩7天到期");
                            plusStoreBasicItemsInMaturity.add(item);
                        } else {
                            DebugHelper.log(TAG, "超過7天到期");
                        }
                    }else{
                        DebugHelper.log(TAG, "剩7天到期,但有開自動續約");
                    }
                }else{
                    // An item that has not been bought is kept whenever getCanBuyUseRecords holds,
                    // whatever its dates.
                    if (PlusStoreBasicItem.Helper.getCanBuyUseRecords(item)){
                        DebugHelper.log(TAG, "檢查是否已超過使用期,並可購買");
                        plusStoreBasicItemsInMaturity.add(item);
                    }
                }
            }
        }
        return plusStoreBasicItemsInMaturity;
    }

    /**
     * 取得網路服務月服務已付費或現在可購買試用; 清單為空時回傳 true
     */
    public static boolean checkPurchaseOrUseRecordsPlatform(ArrayList<PlusStoreBasicItem> itemList){
        // A null list is treated like an empty one and also returns true, unlike
        // checkPurchasePlatform, which returns false for the same input.
        if (itemList != null && itemList.size() > 0) {
            for (PlusStoreBasicItem item : itemList) {
                if (PlusStoreBasicItem.Helper.isPlatformType(item)) {
                    if (PlusStoreBasicItem.Helper.getBuyableHasBuy(item) || PlusStoreBasicItem.Helper.getCanBuyUseRecords(item)) {
                        return true;
                    }
                }
            }
            // Reached only when the list is non-empty and no platform item is bought or passes
            // getCanBuyUseRecords.
            return false;
        }
        return true;
    }


    /**
     * 取得網路服務月服務未付費
     */

    public static PlusStoreBasicItem getPlatformMonthAndNoPurchase(ArrayList<PlusStoreBasicItem> plusStoreBasicItemList){
        // Returns the earliest matching item, so later duplicates are never seen. Returns null
        // when nothing matches or the list is null or empty. The next two finders behave the same
        // way.
        if (plusStoreBasicItemList != null && plusStoreBasicItemList.size() > 0) {
            for (PlusStoreBasicItem item : plusStoreBasicItemList) {
                if (PlusStoreBasicItem.Helper.checkPlatformAndNoPurchase(item)) {
                    return item;
                }

            }
        }
        return null;
    }

    /**
     * 取得網路服務月服務未付費或未使用試用
     */
    public static PlusStoreBasicItem getPlatformMonthAndNoPurchaseOrUseRecords(ArrayList<PlusStoreBasicItem> plusStoreBasicItemList){
        if (plusStoreBasicItemList != null && plusStoreBasicItemList.size() > 0){
            for (PlusStoreBasicItem item : plusStoreBasicItemList){
                if (PlusStoreBasicItem.Helper.checkPlatformAndNoPurchaseOrUseRecords(item)){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 取綜合服務未付費或未使用試用
     */
    public static PlusStoreBasicItem getCombinedServicesAndNoPurchaseOrUseRecords(ArrayList<PlusStoreBasicItem> plusStoreBasicItemList){
        if(plusStoreBasicItemList != null && plusStoreBasicItemList.size() > 0){
            for (PlusStoreBasicItem item: plusStoreBasicItemList){
                if(PlusStoreBasicItem.Helper.checkCombinedServicesAndNoPurchaseOrUseRecords(item)){
                    return item;
                }
            }
        }
        return null;
    }


    /**
     * 已付費網路服務類
     */
    public static boolean checkPurchasePlatform(ArrayList<PlusStoreBasicItem> itemList){
        // Unlike checkPurchaseOrUseRecordsPlatform, trial eligibility does not count here, and a
        // null or empty list gives false.
        if (itemList != null && itemList.size() > 0) {
            for (PlusStoreBasicItem item : itemList) {
                if (PlusStoreBasicItem.Helper.isPlatformType(item)) {
                    if (PlusStoreBasicItem.Helper.getBuyableHasBuy(item)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * 查詢是否有 已付費的 綜合服務類
     */
    public static boolean checkPurchaseCombinedServices(ArrayList<PlusStoreBasicItem> itemList){
        if(itemList != null && itemList.size() > 0) {
            for (PlusStoreBasicItem item : itemList) {
                if (PlusStoreBasicItem.Helper.isCombinedServicesType(item))
                    if (PlusStoreBasicItem.Helper.getBuyableHasBuy(item))
                        return true;
            }
        }
        return false;
    }

    public static PlusStoreBasicItem getPlatformItem(ArrayList<PlusStoreBasicItem> itemList){
        if (itemList != null && itemList.size() > 0) {
            for (PlusStoreBasicItem item : itemList) {
                // Returns the first platform-type item, whatever its purchase state.
                if (PlusStoreBasicItem.Helper.isPlatformType(item))
                    return item;
            }
        }
        return null;
    }

}
