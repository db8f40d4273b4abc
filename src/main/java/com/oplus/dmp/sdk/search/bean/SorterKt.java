/*
 * Builds a bit mask: each strategy in allStrategies sets the bit at its index in validStrategies,
 * e.g. valid [A, B, C] and all [A, C] give 0b101 = 5.
 */
package com.oplus.dmp.sdk.search.bean;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SorterKt {
    static final int toRecallTypes(List<? extends RecallStrategy> allStrategies, List<? extends RecallStrategy> validStrategies) {
        int recallTypes = 0;
        ArrayList<Integer> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(allStrategies, 10));
        for (RecallStrategy it : allStrategies) {
            arrayList.add(Integer.valueOf(validStrategies.indexOf(it)));
        }
        for (Number intValue : arrayList) {
            // An absent strategy has index -1, and Java evaluates 1 << -1 as 1 << 31.
            recallTypes |= 1 << intValue.intValue();
        }
        return recallTypes;
    }
}
