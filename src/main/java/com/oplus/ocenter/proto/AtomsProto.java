/*
 * Builds, when the class loads, a protobuf file descriptor for a set of statsd atom messages from
 * compact text specs rather than serialized descriptor bytes. The static block passes each spec to
 * message, which turns field and enum strings into DescriptorProto entries. buildFrom then
 * validates the whole file with no dependencies. Each message's descriptor is then looked up by
 * name and given an accessor table, and getDescriptor hands out the file. Everything is set once
 * in the static initializer, so a bad spec stops the class from loading.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.EnumDescriptorProto;
import com.google.protobuf.DescriptorProtos.EnumValueDescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

/**
 * Outer class of the atom messages (package android.os.statsd, proto2): their descriptors and
 * field accessor tables. Each field is given as "name:number:type[:enum type]", each enum as
 * "Name:VALUE=number,...".
 */
public final class AtomsProto {
    /**
     * The whole atoms.proto file; set once by buildFrom below and returned by getDescriptor.
     */
    private static final Descriptors.FileDescriptor descriptor;
    /**
     * Descriptor of GeneralFault, found by name in the built file; every _descriptor field below
     * is filled the same way for its own message.
     */
    public static final Descriptors.Descriptor internal_static_android_os_statsd_GeneralFault_descriptor;
    /**
     * Accessor table for GeneralFault, made with the constructor that leaves the accessors
     * unbound; ensureFieldAccessorsInitialized must bind it to message and builder classes before
     * any field is read through it. Every _fieldAccessorTable field below follows the same
     * pattern.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_GeneralFault_fieldAccessorTable;
    /**
     * MemoryLeakEvent's descriptor also exposes its nested Action, EventType and LeakType enums
     * through findEnumTypeByName.
     */
    public static final Descriptors.Descriptor internal_static_android_os_statsd_MemoryLeakEvent_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_MemoryLeakEvent_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_OplusCamHalException_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_OplusCamHalException_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_OplusCameraException_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_OplusCameraException_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_OplusDetectedBlankScreen_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_OplusDetectedBlankScreen_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_OplusGpuFenceTimeout_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_OplusGpuFenceTimeout_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_OplusLayerNumExceed_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_OplusLayerNumExceed_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_OplusNoBufferCommit_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_OplusNoBufferCommit_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_OplusRenderThreadBlockedEvent_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_OplusRenderThreadBlockedEvent_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_OplusTransactionTimeoutFault_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_OplusTransactionTimeoutFault_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_PSensorScreenEvent_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_PSensorScreenEvent_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_SystemServerHalfWatchdog_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_SystemServerHalfWatchdog_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_TheiaEventFrameworkBlock_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_TheiaEventFrameworkBlock_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_TheiaResolverFrameworkBlock_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_TheiaResolverFrameworkBlock_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_TheiaResolverGpu_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_TheiaResolverGpu_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_TheiaResolverHardLockup_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_TheiaResolverHardLockup_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_TheiaResolverHungtask_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_TheiaResolverHungtask_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_TheiaResolverLauncherAnr_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_TheiaResolverLauncherAnr_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_TheiaResolverLcd_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_TheiaResolverLcd_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_TheiaResolverNoFocusWindow_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_TheiaResolverNoFocusWindow_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_TheiaResolverOplusSFHang_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_TheiaResolverOplusSFHang_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_TheiaResolverPwkShutDownMonitor_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_TheiaResolverPwkShutDownMonitor_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_TheiaResolverSoftLockup_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_TheiaResolverSoftLockup_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_TheiaResolverSystemuiAnr_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_TheiaResolverSystemuiAnr_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_TheiaResolverTransparentWindow_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_TheiaResolverTransparentWindow_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_TheiaResolverUiTimeOut_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_TheiaResolverUiTimeOut_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_WMSNoFocusWindow_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_WMSNoFocusWindow_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_WMSSurfaceNotDrawn_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_WMSSurfaceNotDrawn_fieldAccessorTable;
    public static final Descriptors.Descriptor internal_static_android_os_statsd_WMSTransparentWindow_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_android_os_statsd_WMSTransparentWindow_fieldAccessorTable;

    static {
        // One file named atoms.proto in package android.os.statsd, with proto2 syntax so that
        // every field can be optional and tracks presence.
        FileDescriptorProto.Builder file = FileDescriptorProto.newBuilder()
                .setName("atoms.proto").setPackage("android.os.statsd").setSyntax("proto2");
        // Sets the header that every message here repeats except OplusCamHalException: dcs_app_id
        // 1 (INT32), dcs_log_tag 2 and dcs_event_id 3 (STRING), fault_timestamp_ms 4 (INT64).
        // GeneralFault adds five fields at 5 to 9, with fault_type the only number among them.
        file.addMessageType(message("GeneralFault", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "fault_name:5:STRING", "fault_type:6:INT32", "fault_trigger:7:STRING", "fault_reason:8:STRING", "extra_info:9:STRING"}));
        // The only message with enums: three nested enums are passed after the field array, and
        // three ENUM fields point at them by full name with a leading dot. Enum value names share
        // the message's scope, so no two of its enums may reuse one. ab_id is an INT64, mem and
        // threshold are INT32.
        file.addMessageType(message("MemoryLeakEvent", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "action:5:ENUM:.android.os.statsd.MemoryLeakEvent.Action", "ab_id:6:INT64", "event_type:7:ENUM:.android.os.statsd.MemoryLeakEvent.EventType", "leak_type:8:ENUM:.android.os.statsd.MemoryLeakEvent.LeakType", "pkg_name:9:STRING", "proc_name:10:STRING", "mem:11:INT32", "threshold:12:INT32", "extra_info:13:STRING"}, "Action:ADD=1,UPDATE=2,REMOVE=3", "EventType:PROCESS_LEAK=1,PACKAGE_LEAK=2,KERNEL_LEAK=3,ATHENA_FORCEKILL_TIP=4,LMKD_FORCEKILL_TIP=5", "LeakType:RSS_TREND=1,PSS_LIMIT=2,ION_LIMIT=3,GPU_LIMIT=4,ASHMEM_LIMIT=5,DALVIK_LIMIT=6,VSS32_LIMIT=7,KERNEL_STACK_LIMIT=8,KERNEL_SUNRECLAIM_LIMIT=9,KERNEL_KMALLOC_LIMIT=10,KERNEL_VMALLOC_LIMIT=11,KERNEL_UNACCOUNT_LIMIT=12"));
        // The one layout that breaks the header: reverse_domain_name takes number 1, the three dcs
        // fields move to 2 to 4, and there is no fault_timestamp_ms; cmaera_id and operation_mode
        // are INT32.
        file.addMessageType(message("OplusCamHalException", new String[]{"reverse_domain_name:1:STRING", "dcs_app_id:2:INT32", "dcs_log_tag:3:STRING", "dcs_event_id:4:STRING", "cmaera_id:5:INT32", "package_name:6:STRING", "operation_mode:7:INT32", "extra_info:8:STRING"}));
        // After the header come two levels of exception text, each followed by an INT32 reason,
        // and app_version as text at 9.
        file.addMessageType(message("OplusCameraException", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "exception_level_one:5:STRING", "reason_one:6:INT32", "exception_level_two:7:STRING", "reason_two:8:INT32", "app_version:9:STRING"}));
        // Only the four header fields, numbered 1 to 4.
        file.addMessageType(message("OplusDetectedBlankScreen", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64"}));
        // pid_info and timeout_type are text, and timeout is an INT32 at 7.
        file.addMessageType(message("OplusGpuFenceTimeout", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "pid_info:5:STRING", "timeout_type:6:STRING", "timeout:7:INT32"}));
        // Three INT32 fields after the header: total_layer_num, top_pid and top_layer_num.
        file.addMessageType(message("OplusLayerNumExceed", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "total_layer_num:5:INT32", "top_pid:6:INT32", "top_layer_num:7:INT32"}));
        // Three INT32 fields after the header: owner_pid, owner_uid and layer_id.
        file.addMessageType(message("OplusNoBufferCommit", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "owner_pid:5:INT32", "owner_uid:6:INT32", "layer_id:7:INT32"}));
        // Four INT64 time fields after the header, which map to long values in Java.
        file.addMessageType(message("OplusRenderThreadBlockedEvent", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "latest_draw_start_time:5:INT64", "latest_destroy_start_time:6:INT64", "monitor_time:7:INT64", "fault_report_time:8:INT64"}));
        // package_name as text at 5 and transaction_id as an INT64 at 6.
        file.addMessageType(message("OplusTransactionTimeoutFault", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "package_name:5:STRING", "transaction_id:6:INT64"}));
        // One extra text field, screen_state, at number 5.
        file.addMessageType(message("PSensorScreenEvent", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "screen_state:5:STRING"}));
        // log_type as text and two INT32 process ids; TheiaEventFrameworkBlock below has the same
        // seven fields.
        file.addMessageType(message("SystemServerHalfWatchdog", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "log_type:5:STRING", "process_pid:6:INT32", "process_uid:7:INT32"}));
        // Same fields, numbers and types as SystemServerHalfWatchdog, but a separate message, so
        // it keeps its own descriptor and accessor table.
        file.addMessageType(message("TheiaEventFrameworkBlock", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "log_type:5:STRING", "process_pid:6:INT32", "process_uid:7:INT32"}));
        // The first of thirteen TheiaResolver messages that share one layout: the header, then
        // log_type and resolver_link as text and log_id as an INT32 at 5 to 7.
        file.addMessageType(message("TheiaResolverFrameworkBlock", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "log_type:5:STRING", "resolver_link:6:STRING", "log_id:7:INT32"}));
        file.addMessageType(message("TheiaResolverGpu", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "log_type:5:STRING", "resolver_link:6:STRING", "log_id:7:INT32"}));
        file.addMessageType(message("TheiaResolverHardLockup", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "log_type:5:STRING", "resolver_link:6:STRING", "log_id:7:INT32"}));
        file.addMessageType(message("TheiaResolverHungtask", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "log_type:5:STRING", "resolver_link:6:STRING", "log_id:7:INT32"}));
        file.addMessageType(message("TheiaResolverLauncherAnr", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "log_type:5:STRING", "resolver_link:6:STRING", "log_id:7:INT32"}));
        file.addMessageType(message("TheiaResolverLcd", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "log_type:5:STRING", "resolver_link:6:STRING", "log_id:7:INT32"}));
        // Field names need only be unique within their message, so log_type, resolver_link and
        // log_id recur across the group without clashing.
        file.addMessageType(message("TheiaResolverNoFocusWindow", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "log_type:5:STRING", "resolver_link:6:STRING", "log_id:7:INT32"}));
        file.addMessageType(message("TheiaResolverOplusSFHang", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "log_type:5:STRING", "resolver_link:6:STRING", "log_id:7:INT32"}));
        file.addMessageType(message("TheiaResolverPwkShutDownMonitor", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "log_type:5:STRING", "resolver_link:6:STRING", "log_id:7:INT32"}));
        file.addMessageType(message("TheiaResolverSoftLockup", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "log_type:5:STRING", "resolver_link:6:STRING", "log_id:7:INT32"}));
        file.addMessageType(message("TheiaResolverSystemuiAnr", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "log_type:5:STRING", "resolver_link:6:STRING", "log_id:7:INT32"}));
        file.addMessageType(message("TheiaResolverTransparentWindow", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "log_type:5:STRING", "resolver_link:6:STRING", "log_id:7:INT32"}));
        // The last of the TheiaResolver group, with the same seven fields.
        file.addMessageType(message("TheiaResolverUiTimeOut", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "log_type:5:STRING", "resolver_link:6:STRING", "log_id:7:INT32"}));
        // The first of three WMS messages, each with package_name and activity_name as text at 5
        // and 6.
        file.addMessageType(message("WMSNoFocusWindow", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "package_name:5:STRING", "activity_name:6:STRING"}));
        file.addMessageType(message("WMSSurfaceNotDrawn", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "package_name:5:STRING", "activity_name:6:STRING"}));
        // Messages are added in this order, which fixes their index in the file; the lookups below
        // go by name, so reordering changes the indexes but not the lookups.
        file.addMessageType(message("WMSTransparentWindow", new String[]{"dcs_app_id:1:INT32", "dcs_log_tag:2:STRING", "dcs_event_id:3:STRING", "fault_timestamp_ms:4:INT64", "package_name:5:STRING", "activity_name:6:STRING"}));
        try {
            // No dependencies are passed, so every type name, including MemoryLeakEvent's enum
            // references, must resolve within this file; buildFrom also rejects duplicate names
            // and field numbers.
            descriptor = Descriptors.FileDescriptor.buildFrom(file.build(), new Descriptors.FileDescriptor[0]);
        } catch (Descriptors.DescriptorValidationException e) {
            // An unchecked exception thrown from a static initializer surfaces as
            // ExceptionInInitializerError, and the class cannot be used after that.
            throw new IllegalStateException(e);
        }
        // findMessageTypeByName takes the short name within the file's package and gives null for
        // a name not added above, so each name here must match a message call.
        internal_static_android_os_statsd_GeneralFault_descriptor = descriptor.findMessageTypeByName("GeneralFault");
        // The table pairs the i-th name with the i-th declared field, so the list must keep the
        // declaration order and length; dcs_app_id becomes DcsAppId, from which the accessor
        // method names are derived.
        internal_static_android_os_statsd_GeneralFault_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_GeneralFault_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "FaultName", "FaultType", "FaultTrigger", "FaultReason", "ExtraInfo"});
        internal_static_android_os_statsd_MemoryLeakEvent_descriptor = descriptor.findMessageTypeByName("MemoryLeakEvent");
        // Thirteen names for thirteen fields, enum fields included; Action, EventType and LeakType
        // here name the fields, not the enum types.
        internal_static_android_os_statsd_MemoryLeakEvent_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_MemoryLeakEvent_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "Action", "AbId", "EventType", "LeakType", "PkgName", "ProcName", "Mem", "Threshold", "ExtraInfo"});
        internal_static_android_os_statsd_OplusCamHalException_descriptor = descriptor.findMessageTypeByName("OplusCamHalException");
        // Starts with ReverseDomainName to match this message's different first field; CmaeraId
        // keeps the field's spelling, since the name must match the field.
        internal_static_android_os_statsd_OplusCamHalException_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_OplusCamHalException_descriptor, new String[]{"ReverseDomainName", "DcsAppId", "DcsLogTag", "DcsEventId", "CmaeraId", "PackageName", "OperationMode", "ExtraInfo"});
        internal_static_android_os_statsd_OplusCameraException_descriptor = descriptor.findMessageTypeByName("OplusCameraException");
        internal_static_android_os_statsd_OplusCameraException_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_OplusCameraException_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "ExceptionLevelOne", "ReasonOne", "ExceptionLevelTwo", "ReasonTwo", "AppVersion"});
        internal_static_android_os_statsd_OplusDetectedBlankScreen_descriptor = descriptor.findMessageTypeByName("OplusDetectedBlankScreen");
        // Only the four header names, matching the four fields.
        internal_static_android_os_statsd_OplusDetectedBlankScreen_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_OplusDetectedBlankScreen_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs"});
        internal_static_android_os_statsd_OplusGpuFenceTimeout_descriptor = descriptor.findMessageTypeByName("OplusGpuFenceTimeout");
        internal_static_android_os_statsd_OplusGpuFenceTimeout_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_OplusGpuFenceTimeout_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "PidInfo", "TimeoutType", "Timeout"});
        internal_static_android_os_statsd_OplusLayerNumExceed_descriptor = descriptor.findMessageTypeByName("OplusLayerNumExceed");
        internal_static_android_os_statsd_OplusLayerNumExceed_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_OplusLayerNumExceed_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "TotalLayerNum", "TopPid", "TopLayerNum"});
        internal_static_android_os_statsd_OplusNoBufferCommit_descriptor = descriptor.findMessageTypeByName("OplusNoBufferCommit");
        internal_static_android_os_statsd_OplusNoBufferCommit_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_OplusNoBufferCommit_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "OwnerPid", "OwnerUid", "LayerId"});
        internal_static_android_os_statsd_OplusRenderThreadBlockedEvent_descriptor = descriptor.findMessageTypeByName("OplusRenderThreadBlockedEvent");
        // LatestDrawStartTime through FaultReportTime match the four INT64 fields in order.
        internal_static_android_os_statsd_OplusRenderThreadBlockedEvent_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_OplusRenderThreadBlockedEvent_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "LatestDrawStartTime", "LatestDestroyStartTime", "MonitorTime", "FaultReportTime"});
        internal_static_android_os_statsd_OplusTransactionTimeoutFault_descriptor = descriptor.findMessageTypeByName("OplusTransactionTimeoutFault");
        internal_static_android_os_statsd_OplusTransactionTimeoutFault_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_OplusTransactionTimeoutFault_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "PackageName", "TransactionId"});
        internal_static_android_os_statsd_PSensorScreenEvent_descriptor = descriptor.findMessageTypeByName("PSensorScreenEvent");
        internal_static_android_os_statsd_PSensorScreenEvent_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_PSensorScreenEvent_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "ScreenState"});
        internal_static_android_os_statsd_SystemServerHalfWatchdog_descriptor = descriptor.findMessageTypeByName("SystemServerHalfWatchdog");
        internal_static_android_os_statsd_SystemServerHalfWatchdog_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_SystemServerHalfWatchdog_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "LogType", "ProcessPid", "ProcessUid"});
        internal_static_android_os_statsd_TheiaEventFrameworkBlock_descriptor = descriptor.findMessageTypeByName("TheiaEventFrameworkBlock");
        // Same name list as SystemServerHalfWatchdog, since the fields are the same.
        internal_static_android_os_statsd_TheiaEventFrameworkBlock_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_TheiaEventFrameworkBlock_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "LogType", "ProcessPid", "ProcessUid"});
        internal_static_android_os_statsd_TheiaResolverFrameworkBlock_descriptor = descriptor.findMessageTypeByName("TheiaResolverFrameworkBlock");
        // These seven names recur in every TheiaResolver table.
        internal_static_android_os_statsd_TheiaResolverFrameworkBlock_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_TheiaResolverFrameworkBlock_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "LogType", "ResolverLink", "LogId"});
        internal_static_android_os_statsd_TheiaResolverGpu_descriptor = descriptor.findMessageTypeByName("TheiaResolverGpu");
        internal_static_android_os_statsd_TheiaResolverGpu_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_TheiaResolverGpu_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "LogType", "ResolverLink", "LogId"});
        internal_static_android_os_statsd_TheiaResolverHardLockup_descriptor = descriptor.findMessageTypeByName("TheiaResolverHardLockup");
        internal_static_android_os_statsd_TheiaResolverHardLockup_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_TheiaResolverHardLockup_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "LogType", "ResolverLink", "LogId"});
        internal_static_android_os_statsd_TheiaResolverHungtask_descriptor = descriptor.findMessageTypeByName("TheiaResolverHungtask");
        internal_static_android_os_statsd_TheiaResolverHungtask_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_TheiaResolverHungtask_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "LogType", "ResolverLink", "LogId"});
        internal_static_android_os_statsd_TheiaResolverLauncherAnr_descriptor = descriptor.findMessageTypeByName("TheiaResolverLauncherAnr");
        internal_static_android_os_statsd_TheiaResolverLauncherAnr_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_TheiaResolverLauncherAnr_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "LogType", "ResolverLink", "LogId"});
        internal_static_android_os_statsd_TheiaResolverLcd_descriptor = descriptor.findMessageTypeByName("TheiaResolverLcd");
        internal_static_android_os_statsd_TheiaResolverLcd_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_TheiaResolverLcd_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "LogType", "ResolverLink", "LogId"});
        internal_static_android_os_statsd_TheiaResolverNoFocusWindow_descriptor = descriptor.findMessageTypeByName("TheiaResolverNoFocusWindow");
        internal_static_android_os_statsd_TheiaResolverNoFocusWindow_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_TheiaResolverNoFocusWindow_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "LogType", "ResolverLink", "LogId"});
        internal_static_android_os_statsd_TheiaResolverOplusSFHang_descriptor = descriptor.findMessageTypeByName("TheiaResolverOplusSFHang");
        internal_static_android_os_statsd_TheiaResolverOplusSFHang_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_TheiaResolverOplusSFHang_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "LogType", "ResolverLink", "LogId"});
        internal_static_android_os_statsd_TheiaResolverPwkShutDownMonitor_descriptor = descriptor.findMessageTypeByName("TheiaResolverPwkShutDownMonitor");
        internal_static_android_os_statsd_TheiaResolverPwkShutDownMonitor_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_TheiaResolverPwkShutDownMonitor_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "LogType", "ResolverLink", "LogId"});
        internal_static_android_os_statsd_TheiaResolverSoftLockup_descriptor = descriptor.findMessageTypeByName("TheiaResolverSoftLockup");
        internal_static_android_os_statsd_TheiaResolverSoftLockup_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_TheiaResolverSoftLockup_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "LogType", "ResolverLink", "LogId"});
        internal_static_android_os_statsd_TheiaResolverSystemuiAnr_descriptor = descriptor.findMessageTypeByName("TheiaResolverSystemuiAnr");
        internal_static_android_os_statsd_TheiaResolverSystemuiAnr_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_TheiaResolverSystemuiAnr_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "LogType", "ResolverLink", "LogId"});
        internal_static_android_os_statsd_TheiaResolverTransparentWindow_descriptor = descriptor.findMessageTypeByName("TheiaResolverTransparentWindow");
        internal_static_android_os_statsd_TheiaResolverTransparentWindow_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_TheiaResolverTransparentWindow_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "LogType", "ResolverLink", "LogId"});
        internal_static_android_os_statsd_TheiaResolverUiTimeOut_descriptor = descriptor.findMessageTypeByName("TheiaResolverUiTimeOut");
        internal_static_android_os_statsd_TheiaResolverUiTimeOut_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_TheiaResolverUiTimeOut_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "LogType", "ResolverLink", "LogId"});
        internal_static_android_os_statsd_WMSNoFocusWindow_descriptor = descriptor.findMessageTypeByName("WMSNoFocusWindow");
        // PackageName and ActivityName close each of the three WMS tables.
        internal_static_android_os_statsd_WMSNoFocusWindow_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_WMSNoFocusWindow_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "PackageName", "ActivityName"});
        internal_static_android_os_statsd_WMSSurfaceNotDrawn_descriptor = descriptor.findMessageTypeByName("WMSSurfaceNotDrawn");
        internal_static_android_os_statsd_WMSSurfaceNotDrawn_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_WMSSurfaceNotDrawn_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "PackageName", "ActivityName"});
        internal_static_android_os_statsd_WMSTransparentWindow_descriptor = descriptor.findMessageTypeByName("WMSTransparentWindow");
        internal_static_android_os_statsd_WMSTransparentWindow_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_android_os_statsd_WMSTransparentWindow_descriptor, new String[]{"DcsAppId", "DcsLogTag", "DcsEventId", "FaultTimestampMs", "PackageName", "ActivityName"});
    }

    /**
     * Holds static members only, so it cannot be instantiated.
     */
    private AtomsProto() {
    }

    /**
     * Returns the file built in the static block, the same object on every call.
     */
    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Builds one message from its specs; fields keep array order, which the accessor names must
     * follow, and enums default to none.
     */
    private static DescriptorProto message(String name, String[] fields, String... enums) {
        DescriptorProto.Builder message = DescriptorProto.newBuilder().setName(name);
        for (String field : fields) {
            // E.g. "dcs_app_id:1:INT32" splits into three parts and
            // "action:5:ENUM:.android.os.statsd.MemoryLeakEvent.Action" into four; a colon inside
            // a name would break the split.
            String[] parts = field.split(":");
            // Every field is optional; the type is found as TYPE_ plus the third part, so INT32
            // gives TYPE_INT32, an unknown word throws IllegalArgumentException, and a non-numeric
            // second part throws NumberFormatException.
            FieldDescriptorProto.Builder builder = FieldDescriptorProto.newBuilder().setName(parts[0])
                    .setNumber(Integer.parseInt(parts[1])).setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL)
                    .setType(FieldDescriptorProto.Type.valueOf("TYPE_" + parts[2]));
            // Here only ENUM fields carry a fourth part, the full name of the enum they use.
            if (parts.length > 3) {
                builder.setTypeName(parts[3]);
            }
            message.addField(builder);
        }
        // With no enum strings this loop is skipped; MemoryLeakEvent is the only caller that
        // passes any.
        for (String e : enums) {
            String[] parts = e.split(":");
            EnumDescriptorProto.Builder builder = EnumDescriptorProto.newBuilder().setName(parts[0]);
            // E.g. "Action:ADD=1,UPDATE=2,REMOVE=3" gives an Action enum with three values; in
            // proto2 the first listed, ADD, is the default of a field of that type.
            for (String value : parts[1].split(",")) {
                String[] pair = value.split("=");
                builder.addValue(EnumValueDescriptorProto.newBuilder().setName(pair[0]).setNumber(Integer.parseInt(pair[1])));
            }
            // Enums are nested in the message, which is why fields refer to them as
            // .android.os.statsd.MemoryLeakEvent.Action and not at package level.
            message.addEnumType(builder);
        }
        return message.build();
    }
}
