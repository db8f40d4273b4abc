/*
 * Converts between the OCenter API types (OCenterEvent, OCenterKV, EventSubscription) and the
 * entity types (EventInfo, Subscription). Events and subscriptions carry key/value data as a list
 * of OCenterKV, while entities carry it as a String map. mapToOCenterKVList and oCenterKVListToMap
 * bridge the two forms, and every builder that crosses the boundary goes through one of them. The
 * public add/put methods take raw collections and pass them to private List/Map-typed helpers.
 */
package com.oplus.ocenter.util;

import com.android.launcher3.EventListConsumer;
import com.android.launcher3.MapEntryConsumer;
import com.oplus.ocenter.api.EventSubscription;
import com.oplus.ocenter.api.OCenterEvent;
import com.oplus.ocenter.api.OCenterKV;
import com.oplus.ocenter.entities.EventInfo;
import com.oplus.ocenter.entities.Subscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusCenterBuilder {
    public static void addEventInfo(ArrayList eventList, OCenterEvent event) {
        addEventInfoTo(eventList, event);
    }

    public static void putOCenterKV(HashMap map, OCenterKV kv) {
        putOCenterKVTo(map, kv);
    }

    private static void addEventInfoTo(List eventList, OCenterEvent event) {
        eventList.add(buildEventInfo(event));
    }

    private static void putOCenterKVTo(Map map, OCenterKV kv) {
        // With a Map that keeps one value per key, a later KV with the same key replaces the
        // earlier value.
        map.put(kv.key, kv.value);
    }

    public static void addOCenterKV(String key, ArrayList kvs, String value) {
        addOCenterKVTo(kvs, key, value);
    }

    private static void addOCenterKVTo(List kvs, String key, String value) {
        kvs.add(OplusCenterBuilder.buildOCenterKV(key, value));
    }

    public static EventInfo buildEventInfo(OCenterEvent event) {
        // The report list is copied into a new HashMap, so the EventInfo is independent of the
        // event's list; a null reportData throws NullPointerException at kvs.forEach.
        return new EventInfo(event.eventId, event.eventName, event.timestampMs, oCenterKVListToMap(event.reportData));
    }

    public static List<EventInfo> buildEventInfoList(List<OCenterEvent> events) {
        ArrayList eventList = new ArrayList();
        // Each event is handed in list order to an EventListConsumer bound to the new list; an
        // empty input gives an empty result.
        events.forEach(new EventListConsumer(eventList, 3));
        return eventList;
    }

    public static EventSubscription buildEventSubscription(int eventId, List<OCenterKV> kvs) {
        EventSubscription subscription = new EventSubscription();
        subscription.eventId = eventId;
        // The caller's list object is stored directly, not copied, so later changes to it show in
        // the subscription.
        subscription.whitelist = kvs;
        return subscription;
    }

    public static List<EventSubscription> buildEventSubscriptionList(List<Subscription> subscriptions) {
        ArrayList<EventSubscription> whiteList = new ArrayList<>();
        for (Subscription subscription : subscriptions) {
            // One EventSubscription is built per Subscription, in the input order.
            whiteList.add(buildEventSubscription(subscription));
        }
        return whiteList;
    }

    public static OCenterEvent buildOCenterEvent(int eventId, String eventName, long timestampMs, List<OCenterKV> reportData) {
        OCenterEvent event = new OCenterEvent();
        event.eventId = eventId;
        event.eventName = eventName;
        event.timestampMs = timestampMs;
        // The report list is stored by reference, as in buildEventSubscription.
        event.reportData = reportData;
        return event;
    }

    public static OCenterKV buildOCenterKV(String key, String value) {
        OCenterKV kv = new OCenterKV();
        kv.key = key;
        kv.value = value;
        return kv;
    }

    public static List<OCenterKV> mapToOCenterKVList(Map<String, String> map) {
        ArrayList<OCenterKV> list = new ArrayList<>();
        // Entries come out in the map's own iteration order, so a HashMap input gives no fixed KV
        // order.
        map.forEach(new StatusBarBitmapLogRunnable(list));
        return list;
    }

    public static Map<String, String> oCenterKVListToMap(List<OCenterKV> kvs) {
        HashMap<String, String> map = new HashMap<>();
        // Duplicate keys collapse to a single entry in the HashMap.
        kvs.forEach(new MapEntryConsumer(map, 1));
        return map;
    }

    public static EventSubscription buildEventSubscription(int eventId) {
        // Uses a fresh empty list, so the subscription never has a null whitelist.
        return buildEventSubscription(eventId, new ArrayList());
    }

    public static List<EventSubscription> buildEventSubscriptionList(Subscription subscription) {
        ArrayList<EventSubscription> subscriptions = new ArrayList<>();
        subscriptions.add(buildEventSubscription(subscription));
        return subscriptions;
    }

    public static EventSubscription buildEventSubscription(Subscription subscription) {
        EventSubscription eventSubscription = new EventSubscription();
        // The subscription's atom id becomes the event id, and its whitelist map is turned into a
        // KV list.
        eventSubscription.eventId = subscription.getAtomId();
        eventSubscription.whitelist = mapToOCenterKVList(subscription.getWhitelist());
        return eventSubscription;
    }

    public static OCenterEvent buildOCenterEvent(int eventId, String eventName, long timestampMs, Map<String, String> reportData) {
        // The map is turned into a KV list first, then the list overload fills the event.
        return buildOCenterEvent(eventId, eventName, timestampMs, mapToOCenterKVList(reportData));
    }
}
