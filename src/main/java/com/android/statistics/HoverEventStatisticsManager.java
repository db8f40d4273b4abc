/*
 * Counts hover events in memory for each kind of input device and, when the daily statistics
 * callback fires, reports the nonzero counts as one event and resets them. recordHoverEvent sorts
 * each MotionEvent with getDeviceType and increments the matching AtomicInteger.
 * onDailyStatsUpdated calls reportStatistics first and then sets every counter to zero. The
 * constructor fills the counter map with four fixed keys, and no later code adds or removes keys,
 * so the other methods only read the map while the counters change. A lazily created singleton
 * holds the counters.
 */
package com.android.statistics;

import android.content.Context;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.android.common.LauncherApplication;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.launchercommon.statistics.StatisticsHelper;
import com.oplus.launchercommon.statistics.StatsDailyListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 悬停事件统计管理器
 */
public class HoverEventStatisticsManager implements StatsDailyListener {

    private static final String EVENT_HOVER_STATISTICS = "launcher_hover_event"; // 日志事件：悬停事件统计
    /**
     * Sent as the value of the "key" entry; the counts themselves go under "values".
     */
    private static final String KEY_TYPE_COUNT = "type-count"; // KEY code:类型-计数

    private static final String TAG = "HoverEventStatisticsManager";

    // 设备类型常量
    private static final String DEVICE_TYPE_TOUCHPAD = "touchpad";
    private static final String DEVICE_TYPE_MOUSE = "mouse";
    private static final String DEVICE_TYPE_STYLUS = "stylus";
    private static final String DEVICE_TYPE_UNKNOWN = "unknown";

    // 设备类型对应的简写符号
    private static final String DEVICE_CODE_TOUCHPAD = "a";
    /**
     * Each code is paired with its count as code-count, and the pairs are joined with semicolons
     * in reportStatistics.
     */
    private static final String DEVICE_CODE_MOUSE = "b";
    private static final String DEVICE_CODE_STYLUS = "c";

    private static final String KEY = "key";
    private static final String VALUE = "values";

    // 使用原子整数支持线程安全的计数
    private final Map<String, AtomicInteger> mHoverCountMap;
    private final StatisticsHelper mStatistics;
    private final Context mContext;

    // 单例实例
    private static volatile HoverEventStatisticsManager sInstance;

    /**
     * 私有构造函数，初始化统计映射和StatisticsHelper
     */
    private HoverEventStatisticsManager() {
        // All four keys exist from the start, so every string getDeviceType can return has a
        // counter to increment.
        mHoverCountMap = new HashMap<>();
        // 初始化所有设备类型的计数
        mHoverCountMap.put(DEVICE_TYPE_MOUSE, new AtomicInteger(0));
        mHoverCountMap.put(DEVICE_TYPE_TOUCHPAD, new AtomicInteger(0));
        mHoverCountMap.put(DEVICE_TYPE_STYLUS, new AtomicInteger(0));
        mHoverCountMap.put(DEVICE_TYPE_UNKNOWN, new AtomicInteger(0));
        // Takes the application context, so the singleton does not hold on to any shorter-lived
        // context.
        mContext = LauncherApplication.getAppContext();
        mStatistics = StatisticsHelper.getInstance(mContext);
    }

    /**
     * 根据触屏事件获取设备类型字符串
     * 每个事件只对应一种设备类型
     *
     * @param event 触屏事件
     * @return 设备类型字符串（touchpad, mouse, stylus, unknown）
     */
    private String getDeviceType(MotionEvent event) {
        if (event == null) {
            return DEVICE_TYPE_UNKNOWN;
        }

        // Only pointer 0 is checked, so an event with several pointers is sorted by its first
        // pointer's tool type.
        int toolType = event.getToolType(0);
        int source = event.getSource();

        // 1. 先判断 ToolType
        if (toolType == MotionEvent.TOOL_TYPE_STYLUS || toolType == MotionEvent.TOOL_TYPE_ERASER) {
            return DEVICE_TYPE_STYLUS;
        } else if (toolType == MotionEvent.TOOL_TYPE_MOUSE) {
            return DEVICE_TYPE_MOUSE;
        } else if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
            // 2. 如果是手指，需要根据 source 判断是否为触摸板
            // source 包含 SOURCE_MOUSE 时视为触摸板
            if ((source & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
                return DEVICE_TYPE_TOUCHPAD;
            }

            // source 包含 SOURCE_TOUCHPAD 时为触摸板
            if ((source & InputDevice.SOURCE_TOUCHPAD) == InputDevice.SOURCE_TOUCHPAD) {
                return DEVICE_TYPE_TOUCHPAD;
            }
        }
        // Other tool types, and finger events without a mouse or touchpad source, are counted as
        // unknown.
        return DEVICE_TYPE_UNKNOWN;
    }

    /**
     * 获取单例实例
     *
     * @return 单例实例
     */
    public static HoverEventStatisticsManager getInstance() {
        // Double-checked locking: the first check skips the lock once the instance exists, and the
        // volatile field makes a fully built instance visible to other threads.
        if (sInstance == null) {
            synchronized (HoverEventStatisticsManager.class) {
                if (sInstance == null) {
                    sInstance = new HoverEventStatisticsManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 上报统计信息
     */
    private void reportStatistics() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "reportStatistics: start");
        }
        // Copies only the counts above zero, so device types with no events are left out of the
        // report.
        final Map<String, Integer> hoverCountMap = new HashMap<>();

        // 遍历所有设备类型，收集非零计数
        for (Map.Entry<String, AtomicInteger> entry : mHoverCountMap.entrySet()) {
            String deviceType = entry.getKey();
            int count = entry.getValue().get();
            if (count > 0) {
                hoverCountMap.put(deviceType, count);
            }
        }

        // No event is sent when every counter is zero.
        if (hoverCountMap.isEmpty()) {
            return;
        }

        // 按指定顺序构建 value 字符串
        StringBuilder valueBuilder = new StringBuilder();
        boolean first = true;

        // 按 touchpad, mouse, stylus 顺序处理
        String[] deviceTypes = {
                DEVICE_TYPE_TOUCHPAD,
                DEVICE_TYPE_MOUSE,
                DEVICE_TYPE_STYLUS
        };
        String[] deviceCodes = {
                DEVICE_CODE_TOUCHPAD,
                DEVICE_CODE_MOUSE,
                DEVICE_CODE_STYLUS
        };

        // Only touchpad, mouse and stylus are listed, so unknown counts never reach the value.
        // With touchpad 3, mouse 0 and stylus 5, the value is "a-3;c-5".
        for (int i = 0; i < deviceTypes.length; i++) {
            String deviceType = deviceTypes[i];
            Integer count = hoverCountMap.get(deviceType);
            if (count != null && count > 0) {
                if (!first) {
                    valueBuilder.append(";");
                }
                valueBuilder.append(deviceCodes[i])
                        .append("-")
                        .append(count);
                first = false;
            }
        }

        String value = valueBuilder.toString();
        // Reached when the only nonzero count is for unknown devices.
        if (value.isEmpty()) {
            return;
        }

        final HashMap<String, String> map = new HashMap<>();
        map.put(KEY, KEY_TYPE_COUNT);
        map.put(VALUE, value);

        mStatistics.onEvent(EVENT_HOVER_STATISTICS, map, false);
    }

    /**
     * 每天数据统计完成后回调--具备统计条件
     */
    @Override
    public void onDailyStatsUpdated() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onDailyStatsUpdated: start");
        }
        // The report has to run before the reset; in the other order it would always find zero
        // counts and send nothing.
        reportStatistics();

        // 重置所有设备类型的计数器
        for (AtomicInteger counter : mHoverCountMap.values()) {
            counter.set(0);
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onDailyStatsUpdated: reset all counters");
        }
    }

    /**
     * 记录触屏事件
     *
     * @param event 触屏事件
     */
    public void recordHoverEvent(MotionEvent event) {
        // Null is rejected here rather than being counted as unknown by getDeviceType.
        if (event == null) {
            return;
        }
        String deviceType = getDeviceType(event);
        // 每个事件只增加一条记录（按设备类型）
        AtomicInteger counter = mHoverCountMap.get(deviceType);
        // Every type getDeviceType returns has a counter from the constructor, so this check only
        // guards against a missing key.
        if (counter != null) {
            int count = counter.incrementAndGet();
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "recordHoverEvent: deviceType=" + deviceType + ", count=" + count);
            }
        }
    }
}
