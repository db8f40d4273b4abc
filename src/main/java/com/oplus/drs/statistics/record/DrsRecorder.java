/*
 * Turns each incoming track event into a DCS-type OTrackEvent and passes it to DrsTrack if the SDK
 * upload rules allow it. addTrackEvent picks a handler by the event's runtime class. Each handler
 * builds a track-info map, fills builder fields from extractor helpers that read keys such as
 * ssoid, logMap, clientID and clientType or query device IDs, and then calls commitIfAllowed. An
 * optional field is set only when its extracted value is non-empty or positive, so a helper that
 * returns null or 0 leaves the field unset. The CommonBean handler has no try/catch; every other
 * handler catches and logs any exception, so that event is dropped instead of failing the caller.
 */
package com.oplus.drs.statistics.record;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.drs.core.model.OTrackEvent;
import com.oplus.drs.core.model.TrackType;
import com.oplus.drs.core.util.XORUtils;
import com.oplus.drs.rom.sdk.comm.DrsTrack;
import com.oplus.drs.rom.sdk.comm.rule.SdkRuleManager;
import com.oplus.drs.rom.sdk.comm.util.NetworkUtil;
import com.oplus.drs.rom.sdk.comm.util.OpenIdUtils;
import com.oplus.drs.rom.sdk.comm.util.UserTokenHelper;
import com.oplus.drs.statistics.OTrackContext;
import com.oplus.drs.statistics.data.AppLogBean;
import com.oplus.drs.statistics.data.AppStartBean;
import com.oplus.drs.statistics.data.CommonBean;
import com.oplus.drs.statistics.data.ExceptionBean;
import com.oplus.drs.statistics.data.PageVisitBean;
import com.oplus.drs.statistics.data.PeriodDataBean;
import com.oplus.drs.statistics.data.SettingKeyDataBean;
import com.oplus.drs.statistics.data.TrackEvent;
import com.oplus.drs.statistics.util.ApkInfoUtil;
import com.oplus.drs.statistics.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DrsRecorder implements IRecorder {
    private static final String TAG = "DrsRecorder";
    private static final String XOR8_DCS_APP_KEY = "";
    private static final String XOR8_DCS_APP_SECRET = "";
    /**
     * Both values are computed once, when the class loads, and every builder in this class sets
     * them as the app key and secret.
     */
    private static final String APP_KEY = XORUtils.encrypt(XOR8_DCS_APP_KEY);
    private static final String APP_SECRET = XORUtils.encrypt(XOR8_DCS_APP_SECRET);

    @Override
    public void addTrackEvent(Context context, String appCode, TrackEvent trackEvent) {
        // CommonBean is tested first, so an event that is a CommonBean always goes to
        // handleCommonBean, even if it also matches a later type.
        if (trackEvent instanceof CommonBean) {
            handleCommonBean(context, appCode, (CommonBean) trackEvent);
        } else if (trackEvent instanceof PageVisitBean) {
            handlePageVisitBean(context, appCode, trackEvent);
        } else if (trackEvent instanceof ExceptionBean) {
            handleExceptionBean(context, appCode, trackEvent);
        } else if (trackEvent instanceof AppStartBean) {
            handleAppStartBean(context, appCode, trackEvent);
        } else if (trackEvent instanceof PeriodDataBean) {
            handlePeriodDataBean(context, appCode, trackEvent);
        } else if (trackEvent instanceof SettingKeyDataBean) {
            handleSettingKeyDataBean(context, appCode, trackEvent);
        } else if (trackEvent instanceof AppLogBean) {
            handleAppLogBean(context, appCode, trackEvent);
        } else {
            // A null trackEvent fails every instanceof test and reaches this branch, where
            // getClass() throws a NullPointerException before the IllegalStateException is built.
            throw new IllegalStateException("DrsRecorder::addTrackEvent unsupported type: "
                    + trackEvent.getClass().getName());
        }
    }


    /**
     * This handler fills the most optional fields, including feedbackRegion, which no other
     * handler sets. Exceptions from the extractors are handled inside each helper, but any
     * exception from the builder or the commit reaches the caller.
     */
    private void handleCommonBean(Context context, String appCode, CommonBean bean) {
        if (bean == null) {
            return;
        }
        // Unlike the other handlers, this one uses the map returned by getTrackInfo rather than a
        // new HashMap copy.
        Map<String, Object> trackInfo = bean.getTrackInfo();
        // Normalizing must come before extractEventAccess. A Bundle is neither a Map nor a String,
        // so an un-normalized Bundle logMap would skip the logMap lookup and fall back to the
        // device network type.
        normalizeLogMapInTrackInfo(trackInfo, bean);
        String eventAccess = extractEventAccess(context, trackInfo);
        String ssoid = extractUserId(trackInfo);
        String guid = extractCustomClientId(context);
        String feedbackRegion = extractFeedbackRegion(trackInfo);
        String clientId = extractClientId(context, trackInfo);
        int clientType = extractClientType(trackInfo);
        String userToken = extractUserToken(context);

        // Log tag and event ID come from the bean itself. The constant 40201 and TrackType.DCS are
        // passed the same way in every handler.
        OTrackEvent.Builder builder = new OTrackEvent.Builder(bean.getLogTag(), bean.getEventID(), trackInfo, appCode, TrackType.DCS, 40201).setAppKey(APP_KEY).setAppSecret(APP_SECRET)
                .setPkgVersionName(ApkInfoUtil.getVersionName(context))
                .setPkgVersionCode(ApkInfoUtil.getVersionCode(context));

        if (!TextUtils.isEmpty(eventAccess)) {
            builder.setEventAccess(eventAccess);
        }
        if (!TextUtils.isEmpty(ssoid)) {
            builder.setUserId(ssoid);
        }
        if (!TextUtils.isEmpty(guid)) {
            builder.setCustomClientId(guid);
        }
        if (!TextUtils.isEmpty(feedbackRegion)) {
            builder.setFeedbackRegion(feedbackRegion);
        }
        if (!TextUtils.isEmpty(clientId)) {
            builder.setClientId(clientId);
        }
        // extractClientType returns 0 when the key is missing or unparsable, so only a positive
        // type is sent.
        if (clientType > 0) {
            builder.setClientType(clientType);
        }
        if (!TextUtils.isEmpty(userToken)) {
            builder.setUserToken(userToken);
        }
        // DUID and OUID are attached only while OTrackContext.isCatPassed() is true. The same
        // check is repeated in every handler.
        if (OTrackContext.isCatPassed()) {
            builder.setDuid(OpenIdUtils.getDUID(context))
                    .setOuid(OpenIdUtils.getOUID(context));
        }
        commitIfAllowed(context, appCode, builder.build());
    }

    private void handlePageVisitBean(Context context, String appCode, TrackEvent trackEvent) {
        try {
            // Works on a copy, so adding eventType does not change the event's own map. The
            // extractors below still read the original map.
            Map<String, Object> trackInfo = new HashMap<>(trackEvent.getTrackInfo());
            trackInfo.put("eventType", "page_visit");
            String ssoid = extractUserId(trackEvent.getTrackInfo());
            String eventAccess = extractEventAccess(context, trackEvent.getTrackInfo());
            String guid = extractCustomClientId(context);
            String clientId = extractClientId(context, trackEvent.getTrackInfo());
            int clientType = extractClientType(trackEvent.getTrackInfo());
            String userToken = extractUserToken(context);

            // Tag and event ID are both fixed to page_visit, whatever the event carries.
            OTrackEvent.Builder builder = new OTrackEvent.Builder("page_visit", "page_visit", trackInfo, appCode, TrackType.DCS, 40201).setAppKey(APP_KEY).setAppSecret(APP_SECRET)
                    .setPkgVersionName(ApkInfoUtil.getVersionName(context))
                    .setPkgVersionCode(ApkInfoUtil.getVersionCode(context));
            if (!TextUtils.isEmpty(eventAccess)) {
                builder.setEventAccess(eventAccess);
            }
            if (!TextUtils.isEmpty(ssoid)) {
                builder.setUserId(ssoid);
            }
            if (!TextUtils.isEmpty(guid)) {
                builder.setCustomClientId(guid);
            }
            if (!TextUtils.isEmpty(clientId)) {
                builder.setClientId(clientId);
            }
            if (clientType > 0) {
                builder.setClientType(clientType);
            }
            if (!TextUtils.isEmpty(userToken)) {
                builder.setUserToken(userToken);
            }
            if (OTrackContext.isCatPassed()) {
                builder.setDuid(OpenIdUtils.getDUID(context))
                        .setOuid(OpenIdUtils.getOUID(context));
            }

            commitIfAllowed(context, appCode, builder.build());
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "handlePageVisitBean error: " + e.getMessage());
        }
    }

    private void handleExceptionBean(Context context, String appCode, TrackEvent trackEvent) {
        try {
            // The map is copied unchanged: no eventType is added for exceptions, and the tag and
            // ID are fixed to APPException.
            Map<String, Object> trackInfo = new HashMap<>(trackEvent.getTrackInfo());
            String ssoid = extractUserId(trackEvent.getTrackInfo());
            String eventAccess = extractEventAccess(context, trackEvent.getTrackInfo());
            String guid = extractCustomClientId(context);
            String clientId = extractClientId(context, trackEvent.getTrackInfo());
            int clientType = extractClientType(trackEvent.getTrackInfo());
            String userToken = extractUserToken(context);

            OTrackEvent.Builder builder = new OTrackEvent.Builder("APPException", "APPException", trackInfo, appCode, TrackType.DCS, 40201).setAppKey(APP_KEY).setAppSecret(APP_SECRET)
                    .setPkgVersionName(ApkInfoUtil.getVersionName(context))
                    .setPkgVersionCode(ApkInfoUtil.getVersionCode(context));
            if (!TextUtils.isEmpty(eventAccess)) {
                builder.setEventAccess(eventAccess);
            }
            if (!TextUtils.isEmpty(ssoid)) {
                builder.setUserId(ssoid);
            }
            if (!TextUtils.isEmpty(guid)) {
                builder.setCustomClientId(guid);
            }
            if (!TextUtils.isEmpty(clientId)) {
                builder.setClientId(clientId);
            }
            if (clientType > 0) {
                builder.setClientType(clientType);
            }
            if (!TextUtils.isEmpty(userToken)) {
                builder.setUserToken(userToken);
            }
            if (OTrackContext.isCatPassed()) {
                builder.setDuid(OpenIdUtils.getDUID(context))
                        .setOuid(OpenIdUtils.getOUID(context));
            }

            commitIfAllowed(context, appCode, builder.build());
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "handleExceptionBean error: " + e.getMessage());
        }
    }

    private void handleAppStartBean(Context context, String appCode, TrackEvent trackEvent) {
        try {
            // Same field set as the exception handler, but with the fixed tag and event ID
            // ClientStart and no extra keys added to the map.
            Map<String, Object> trackInfo = new HashMap<>(trackEvent.getTrackInfo());
            String ssoid = extractUserId(trackEvent.getTrackInfo());
            String eventAccess = extractEventAccess(context, trackEvent.getTrackInfo());
            String guid = extractCustomClientId(context);
            String clientId = extractClientId(context, trackEvent.getTrackInfo());
            int clientType = extractClientType(trackEvent.getTrackInfo());
            String userToken = extractUserToken(context);

            OTrackEvent.Builder builder = new OTrackEvent.Builder("ClientStart", "ClientStart", trackInfo, appCode, TrackType.DCS, 40201).setAppKey(APP_KEY).setAppSecret(APP_SECRET)
                    .setPkgVersionName(ApkInfoUtil.getVersionName(context))
                    .setPkgVersionCode(ApkInfoUtil.getVersionCode(context));
            if (!TextUtils.isEmpty(eventAccess)) {
                builder.setEventAccess(eventAccess);
            }
            if (!TextUtils.isEmpty(ssoid)) {
                builder.setUserId(ssoid);
            }
            if (!TextUtils.isEmpty(guid)) {
                builder.setCustomClientId(guid);
            }
            if (!TextUtils.isEmpty(clientId)) {
                builder.setClientId(clientId);
            }
            if (clientType > 0) {
                builder.setClientType(clientType);
            }
            if (!TextUtils.isEmpty(userToken)) {
                builder.setUserToken(userToken);
            }
            if (OTrackContext.isCatPassed()) {
                builder.setDuid(OpenIdUtils.getDUID(context))
                        .setOuid(OpenIdUtils.getOUID(context));
            }

            commitIfAllowed(context, appCode, builder.build());
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "handleAppStartBean error: " + e.getMessage());
        }
    }

    /**
     * Sets only the user ID and the DUID/OUID pair as optional fields. Event access, client IDs,
     * client type and user token are not sent for period data.
     */
    private void handlePeriodDataBean(Context context, String appCode, TrackEvent trackEvent) {
        try {
            Map<String, Object> trackInfo = new HashMap<>(trackEvent.getTrackInfo());
            // The logMap is normalized only when the event is also a CommonBean, so a Bundle
            // logMap in other events stays in the map as it is.
            if (trackEvent instanceof CommonBean) {
                normalizeLogMapInTrackInfo(trackInfo, (CommonBean) trackEvent);
            }
            trackInfo.put("eventType", "period_data");
            String ssoid = extractUserId(trackEvent.getTrackInfo());

            // Tag and ID are read from the copied map through String.valueOf, so a missing logTag
            // or eventID key becomes the text null rather than an empty value.
            OTrackEvent.Builder builder = new OTrackEvent.Builder(String.valueOf(trackInfo.get("logTag")), String.valueOf(trackInfo.get("eventID")), trackInfo, appCode, TrackType.DCS, 40201).setAppKey(APP_KEY).setAppSecret(APP_SECRET)
                    .setPkgVersionName(ApkInfoUtil.getVersionName(context))
                    .setPkgVersionCode(ApkInfoUtil.getVersionCode(context));
            if (!TextUtils.isEmpty(ssoid)) {
                builder.setUserId(ssoid);
            }
            if (OTrackContext.isCatPassed()) {
                builder.setDuid(OpenIdUtils.getDUID(context))
                        .setOuid(OpenIdUtils.getOUID(context));
            }

            commitIfAllowed(context, appCode, builder.build());
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "handlePeriodDataBean error: " + e.getMessage());
        }
    }

    /**
     * Mirrors handlePeriodDataBean except for the eventType marker, which is setting_key here.
     */
    private void handleSettingKeyDataBean(Context context, String appCode, TrackEvent trackEvent) {
        try {
            Map<String, Object> trackInfo = new HashMap<>(trackEvent.getTrackInfo());
            if (trackEvent instanceof CommonBean) {
                normalizeLogMapInTrackInfo(trackInfo, (CommonBean) trackEvent);
            }
            trackInfo.put("eventType", "setting_key");
            String ssoid = extractUserId(trackEvent.getTrackInfo());

            OTrackEvent.Builder builder = new OTrackEvent.Builder(String.valueOf(trackInfo.get("logTag")), String.valueOf(trackInfo.get("eventID")), trackInfo, appCode, TrackType.DCS, 40201).setAppKey(APP_KEY).setAppSecret(APP_SECRET)
                    .setPkgVersionName(ApkInfoUtil.getVersionName(context))
                    .setPkgVersionCode(ApkInfoUtil.getVersionCode(context));
            if (!TextUtils.isEmpty(ssoid)) {
                builder.setUserId(ssoid);
            }
            if (OTrackContext.isCatPassed()) {
                builder.setDuid(OpenIdUtils.getDUID(context))
                        .setOuid(OpenIdUtils.getOUID(context));
            }

            commitIfAllowed(context, appCode, builder.build());
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "handleSettingKeyDataBean error: " + e.getMessage());
        }
    }

    /**
     * Sends the raw track info under the fixed tag KVEvent. The event ID is taken from a JSON
     * object stored as text under eventBody.
     */
    private void handleAppLogBean(Context context, String appCode, TrackEvent trackEvent) {
        try {
            Map<String, Object> trackInfo = new HashMap<>(trackEvent.getTrackInfo());

            String eventID = "";
            // String.valueOf turns a missing eventBody into the text null. That text is not empty,
            // so parsing is attempted, fails with a JSONException that gets logged, and eventID
            // stays empty.
            String eventBody = String.valueOf(trackInfo.get("eventBody"));
            if (!TextUtils.isEmpty(eventBody)) {
                try {
                    JSONObject jsonObject = new JSONObject(eventBody);
                    // For a body like {"eventID":"click"}, eventID becomes click. If the key is
                    // absent, optString returns the empty default.
                    eventID = jsonObject.optString("eventID", "");
                } catch (JSONException e) {
                    LogUtil.e(TAG, () -> "handleAppLogBean parse eventBody error: " + e.getMessage());
                }
            }

            String ssoid = extractUserId(trackEvent.getTrackInfo());
            String eventAccess = extractEventAccess(context, trackEvent.getTrackInfo());
            String guid = extractCustomClientId(context);

            // The builder may receive an empty event ID. Only event access, user ID and custom
            // client ID are added as optional fields here, with no client ID, client type or user
            // token.
            OTrackEvent.Builder builder = new OTrackEvent.Builder("KVEvent", eventID, trackInfo, appCode, TrackType.DCS, 40201).setAppKey(APP_KEY).setAppSecret(APP_SECRET)
                    .setPkgVersionName(ApkInfoUtil.getVersionName(context))
                    .setPkgVersionCode(ApkInfoUtil.getVersionCode(context));
            if (!TextUtils.isEmpty(eventAccess)) {
                builder.setEventAccess(eventAccess);
            }
            if (!TextUtils.isEmpty(ssoid)) {
                builder.setUserId(ssoid);
            }
            if (!TextUtils.isEmpty(guid)) {
                builder.setCustomClientId(guid);
            }
            if (OTrackContext.isCatPassed()) {
                builder.setDuid(OpenIdUtils.getDUID(context))
                        .setOuid(OpenIdUtils.getOUID(context));
            }

            commitIfAllowed(context, appCode, builder.build());
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "handleAppLogBean error: " + e.getMessage());
        }
    }

    /**
     * Checks the SDK upload rules for the event and commits it through {@link DrsTrack} only when allowed.
     */
    private void commitIfAllowed(Context context, String appCode, OTrackEvent event) {
        // The rule manager is initialized for this app code on every commit, before shouldUpload
        // is asked, so the rule check never runs on an uninitialized manager for that code.
        SdkRuleManager.getInstance().init(context, appCode);
        // duid is set on the event only when isCatPassed was true while building it, so it may be
        // null here. In that case the log shows (empty).
        String duid = event.duid;
        // Log messages are passed as lambdas, so the strings are built only if LogUtil chooses to
        // emit them.
        LogUtil.d(TAG, () -> "dcs prefilter check, appCode=" + appCode + ", group=" + event.event_group + ", eventId=" + event.event_id + ", duid=" + maskDuid(duid));
        // The rule check uses the event's group, ID and duid. A false result drops the event
        // silently apart from the info log.
        if (!SdkRuleManager.getInstance().shouldUpload(appCode, event.event_group, event.event_id, duid)) {
            LogUtil.i(TAG, () -> "event filtered before sdk-comm, appCode=" + appCode + ", group=" + event.event_group + ", eventId=" + event.event_id + ", duid=" + maskDuid(duid));
            return;
        }
        // The second argument of commitData is always null from this class.
        DrsTrack.get(context, appCode).commitData(event, null);
    }

    /**
     * Shortens a DUID for logs: null or empty gives (empty), up to 8 characters are shown whole,
     * and longer values keep only the last 8. For example, abcdefghijkl becomes ***efghijkl.
     */
    private static String maskDuid(String duid) {
        if (duid == null || duid.isEmpty()) {
            return "(empty)";
        }
        if (duid.length() <= 8) {
            return duid;
        }
        return "***" + duid.substring(duid.length() - 8);
    }

    /**
     * Any non-null ssoid value is converted with String.valueOf, so a numeric 42 becomes 42. A
     * missing key returns null, which the handlers treat as not set.
     */
    private String extractUserId(Map<String, Object> trackInfo) {
        try {
            Object ssoid = trackInfo.get("ssoid");
            return ssoid != null ? String.valueOf(ssoid) : null;
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "extractUserId error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Lookup order: a Map logMap is checked for network and then event_access. A String logMap
     * starting with { is parsed as JSON and checked for the same two keys. Otherwise the device
     * network type from NetworkUtil is returned. Any exception returns null, so no event access is
     * set.
     */
    private String extractEventAccess(Context context, Map<String, Object> trackInfo) {
        try {
            Object logMap = trackInfo.get("logMap");
            if (logMap != null) {
                // logMapStr is non-null only when logMap is a String, so the JSON branch below
                // never runs for a Map.
                String logMapStr = (logMap instanceof String) ? (String) logMap :
                        (logMap instanceof Map ? null : null);
                if (logMap instanceof Map) {
                    Map<?, ?> map = (Map<?, ?>) logMap;
                    Object network = map.get("network");
                    if (network != null) return String.valueOf(network);
                    Object ea = map.get("event_access");
                    if (ea != null) return String.valueOf(ea);
                }
                // A Map logMap that has neither key, or JSON that fails to parse or lacks both
                // keys, falls through to the NetworkUtil fallback.
                if (logMapStr != null && logMapStr.startsWith("{")) {
                    try {
                        JSONObject json = new JSONObject(logMapStr);
                        if (json.has("network")) return json.optString("network");
                        if (json.has("event_access")) return json.optString("event_access");
                    } catch (JSONException ignored) {}
                }
            }
            return NetworkUtil.getNetworkType(context);
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "extractEventAccess error: " + e.getMessage());
            return null;
        }
    }

    /**
     * An empty GUID, or one equal to the literal 0000, is reported as null so the handlers leave
     * the custom client ID unset.
     */
    private String extractCustomClientId(Context context) {
        try {
            String guid = OpenIdUtils.getGUID(context);
            if (!TextUtils.isEmpty(guid) && !"0000".equals(guid)) return guid;
            return null;
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "extractCustomClientId error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Any non-null feedbackRegion value is stringified. Only handleCommonBean uses this helper.
     */
    private String extractFeedbackRegion(Map<String, Object> trackInfo) {
        try {
            Object region = trackInfo.get("feedbackRegion");
            if (region != null) return String.valueOf(region);
            return null;
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "extractFeedbackRegion error: " + e.getMessage());
            return null;
        }
    }

    /**
     * An explicit non-empty clientID in the track info takes priority. Otherwise the DUID is used,
     * but only while isCatPassed is true, and null is returned in all other cases.
     */
    private String extractClientId(Context context, Map<String, Object> trackInfo) {
        try {
            Object clientID = trackInfo.get("clientID");
            if (clientID != null && !TextUtils.isEmpty(String.valueOf(clientID))) return String.valueOf(clientID);
            if (OTrackContext.isCatPassed()) return OpenIdUtils.getDUID(context);
            return null;
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "extractClientId error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Integer values are returned as they are, and String values are parsed, so "3" gives 3. A
     * non-numeric string throws NumberFormatException and ends in the catch, returning 0. Any
     * other type, such as a Long, also returns 0.
     */
    private int extractClientType(Map<String, Object> trackInfo) {
        try {
            Object clientType = trackInfo.get("clientType");
            if (clientType != null) {
                if (clientType instanceof Integer) return (int) clientType;
                if (clientType instanceof String) return Integer.parseInt((String) clientType);
            }
            return 0;
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "extractClientType error: " + e.getMessage());
            return 0;
        }
    }

    /**
     * An empty token is mapped to null, so handlers test one condition, and any exception from
     * UserTokenHelper also yields null.
     */
    private String extractUserToken(Context context) {
        try {
            String token = UserTokenHelper.getUserToken(context);
            return TextUtils.isEmpty(token) ? null : token;
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "extractUserToken error: " + e.getMessage());
            return null;
        }
    }

    /**
     * When {@code logMap} in the track info is a {@link android.os.Bundle}, replaces it with the JSON string from
     * {@link CommonBean#getLogMap()}, or removes it when that string is empty.
     */
    private static void normalizeLogMapInTrackInfo(Map<String, Object> trackInfo, CommonBean bean) {
        // Only a Bundle value is rewritten. A String or Map logMap is left as it is, so calling
        // this twice changes nothing the second time.
        if (trackInfo == null || bean == null) {
            return;
        }
        if (!(trackInfo.get("logMap") instanceof Bundle)) {
            return;
        }
        String logMapJson = bean.getLogMap();
        if (logMapJson == null || logMapJson.isEmpty()) {
            // Removing the key rather than storing an empty string makes extractEventAccess fall
            // back to the device network type.
            trackInfo.remove("logMap");
        } else {
            trackInfo.put("logMap", logMapJson);
        }
    }
}
