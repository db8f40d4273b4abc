/*
 * Atom is a protobuf message that carries exactly one fault or event payload in a single oneof
 * slot. pushedCase_ holds the field number of the active payload and pushed_ holds the payload
 * object. Each typed getter compares pushedCase_ with its own field number and casts pushed_ only
 * on a match, and otherwise returns that payload type's default instance. Parsing runs from
 * parseFrom or parseDelimitedFrom through PARSER, which builds an Atom from a fresh Builder. Code
 * outside this class can also fill the slot through setPushedCase and setPushed, and the two must
 * be kept consistent with each other.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Message whose payload is a single oneof. The paired getters below implement AtomOrBuilder by
 * reading the shared pushedCase_/pushed_ slot instead of separate fields, so only one payload can
 * be present at a time.
 */
public final class Atom extends
        com.google.protobuf.GeneratedMessageV3 implements
        AtomOrBuilder {
  /**
   * Each constant is the oneof case value a getter checks for. For example, getGeneralFault
   * returns pushed_ only while pushedCase_ equals 101000. The getters compare against the same
   * numbers written as literals, so a change to a constant must also be made in the matching
   * getter.
   */
  public static final int GENERAL_FAULT_FIELD_NUMBER = 101000;
    public static final int MEMORY_LEAK_EVENT_FIELD_NUMBER = 101071;
    public static final int OPLUS_BARRIER_TIMEOUT_ATOM_FAULT_FIELD_NUMBER = 101361;
    public static final int OPLUS_CAMERA_AEDARK_MSG_FIELD_NUMBER = 101151;
    public static final int OPLUS_CAMERA_EXCEPTION_MSG_FIELD_NUMBER = 101147;
    public static final int OPLUS_CAMERA_FRAMESELETIMEOUT_MSG_FIELD_NUMBER = 101149;
    public static final int OPLUS_CAMERA_REQTIMEOUT_MSG_FIELD_NUMBER = 101150;
    public static final int OPLUS_CAMERA_SOFTIMEOUT_MSG_FIELD_NUMBER = 101148;
    public static final int OPLUS_DETECTED_BLANK_SCREEN_FIELD_NUMBER = 101108;
    public static final int OPLUS_GPU_FENCE_TIMEOUT_FIELD_NUMBER = 101287;
    public static final int OPLUS_LAYER_NUM_EXCEED_FIELD_NUMBER = 101107;
    public static final int OPLUS_NO_BUFFER_COMMIT_FIELD_NUMBER = 101106;
    public static final int OPLUS_RENDERTHREAD_INFO_FIELD_NUMBER = 101286;
    public static final int OPLUS_RENDER_THREAD_BLOCKED_FIELD_NUMBER = 101311;
    public static final int OPLUS_SF_HANG_FIELD_NUMBER = 101109;
    public static final int OPLUS_SYSTEM_SERVER_HALF_WATCHDOG_FIELD_NUMBER = 101226;
    public static final int OPLUS_THEIA_EVENT_FRAMEWORK_BLOCK_FIELD_NUMBER = 101228;
    public static final int OPLUS_TRANSACTION_TIMEOUT_ATOM_FAULT_FIELD_NUMBER = 101362;
    public static final int PSENSOR_SCREEN_EVENT_FIELD_NUMBER = 101301;
    public static final int THEIA_RESOLVER_FRAMEWORK_BLOCK_FIELD_NUMBER = 101188;
    public static final int THEIA_RESOLVER_GPU_FIELD_NUMBER = 101182;
    public static final int THEIA_RESOLVER_HARD_LOCKUP_FIELD_NUMBER = 101180;
    public static final int THEIA_RESOLVER_HUNGTASK_FIELD_NUMBER = 101178;
    public static final int THEIA_RESOLVER_LAUNCHER_ANR_FIELD_NUMBER = 101189;
    public static final int THEIA_RESOLVER_LCD_FIELD_NUMBER = 101181;
    public static final int THEIA_RESOLVER_NO_FOCUS_WINDOW_FIELD_NUMBER = 101186;
    public static final int THEIA_RESOLVER_OPLUS_SF_HANG_FIELD_NUMBER = 101191;
    public static final int THEIA_RESOLVER_PWK_LIGHT_UP_MONITOR_FIELD_NUMBER = 101183;
    public static final int THEIA_RESOLVER_PWK_SHUT_DOWN_MONITOR_FIELD_NUMBER = 101184;
    public static final int THEIA_RESOLVER_SOFT_LOCKUP_FIELD_NUMBER = 101179;
    public static final int THEIA_RESOLVER_SYSTEMUI_ANR_FIELD_NUMBER = 101190;
    public static final int THEIA_RESOLVER_TRANSPARENT_WINDOW_FIELD_NUMBER = 101187;
    public static final int THEIA_RESOLVER_UI_TIMEOUT_FIELD_NUMBER = 101185;
    public static final int WMS_NO_FOCUS_WINDOW_FIELD_NUMBER = 101054;
    public static final int WMS_SURFACE_INVISIBLE_FIELD_NUMBER = 101052;
    public static final int WMS_SURFACE_NOT_DRAWN_FIELD_NUMBER = 101051;
    public static final int WMS_TRANSPARENT_WINDOW_FIELD_NUMBER = 101053;
private static final long serialVersionUID = 0L;
  /**
   * Built with the no-argument constructor, so pushedCase_ is 0 and every typed getter on it
   * returns its payload's default instance. newBuilder copies from this instance, so every builder
   * starts empty.
   */
  private static final Atom DEFAULT_INSTANCE = new Atom();
  @Deprecated
  public static final Parser<Atom> PARSER = new AbstractParser<Atom>() {
    @Override
    public Atom parsePartialFrom(CodedInputStream stream, ExtensionRegistryLite lite)
        throws InvalidProtocolBufferException {
      Atom.Builder builder = Atom.newBuilder();
      try {
        // Reads fields from the stream into the builder until the end of the input or of the
        // message, using the registry to resolve extensions.
        builder.mergeFrom(stream, lite);
      } catch (InvalidProtocolBufferException e) {
        // Attaches whatever was read before the error, so a caller catching the exception can
        // still inspect the partial message.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // Converts a missing-required-field failure into the same InvalidProtocolBufferException
        // type, so callers deal with a single exception type.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Wraps any other I/O failure from the stream in an InvalidProtocolBufferException, again
        // carrying the partial message.
        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  private int bitField0_;
  private int bitField1_;
  /**
   * Case value 0 means no payload has been set. Any other value is expected to be one of the field
   * numbers above.
   */
  private int pushedCase_ = 0;
  /**
   * Payload object for the current case. Its runtime type must match the type the getter for
   * pushedCase_ casts to.
   */
  private Object pushed_;

  /**
   * Public constructor from a typed builder. It goes through the private constructor below, so
   * pushedCase_ and pushed_ keep their initial values (0 and null) unless they are set afterwards.
   */
  public Atom(Atom.Builder builder) {
    // The cast picks the private GeneratedMessageV3.Builder overload. Without it, this call would
    // resolve to this same constructor and recurse.
    this((GeneratedMessageV3.Builder<?>) builder);
  }

  /**
   * Hands the builder to the base message class. No oneof state is copied here.
   */
  private Atom(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  /**
   * Used only to create DEFAULT_INSTANCE in the shown code.
   */
  private Atom() {
  }

  /**
   * Turns the stored int into the PushedCase enum. The result for a value the enum does not list
   * depends on PushedCase.forNumber.
   */
  public PushedCase
  getPushedCase() {
    return PushedCase.forNumber(
        pushedCase_);
  }

    // Store the oneof case and value of an atom while it is being built.
    public static void setPushedCase(Atom objA, int value){
        objA.pushedCase_ = value;
    }

    /**
     * Accepts any object. A type that does not match the current case is only caught later, as a
     * ClassCastException in the getter that casts it. Set the value and setPushedCase together so
     * that they agree.
     */
    public static void setPushed(Atom objA, Object value){
        objA.pushed_ = value;
    }
  /**
   * With pushedCase_ = 101000, this returns pushed_ cast to GeneralFault. With any other case, for
   * example 0 or 101106, it returns GeneralFault.getDefaultInstance() instead.
   */
  @Override
  public GeneralFault getGeneralFault() {
    if (pushedCase_ == 101000) {
       return (GeneralFault) pushed_;
    }
    return GeneralFault.getDefaultInstance();
  }
  /**
   * Returns the same object as getGeneralFault, because a built message also satisfies its
   * OrBuilder interface. The same pairing is repeated for every payload below.
   */
  @Override
  public GeneralFaultOrBuilder getGeneralFaultOrBuilder() {
    if (pushedCase_ == 101000) {
       return (GeneralFault) pushed_;
    }
    return GeneralFault.getDefaultInstance();
  }

  /**
   * Case 101106. Like every getter here, it reads only the shared slot, so it returns the default
   * whenever another payload is active.
   */
  @Override
  public OplusNoBufferCommit getOplusNoBufferCommit() {
    if (pushedCase_ == 101106) {
       return (OplusNoBufferCommit) pushed_;
    }
    return OplusNoBufferCommit.getDefaultInstance();
  }
  @Override
  public OplusNoBufferCommitOrBuilder getOplusNoBufferCommitOrBuilder() {
    if (pushedCase_ == 101106) {
       return (OplusNoBufferCommit) pushed_;
    }
    return OplusNoBufferCommit.getDefaultInstance();
  }

  @Override
  public OplusLayerNumExceed getOplusLayerNumExceed() {
    if (pushedCase_ == 101107) {
       return (OplusLayerNumExceed) pushed_;
    }
    return OplusLayerNumExceed.getDefaultInstance();
  }
  @Override
  public OplusLayerNumExceedOrBuilder getOplusLayerNumExceedOrBuilder() {
    if (pushedCase_ == 101107) {
       return (OplusLayerNumExceed) pushed_;
    }
    return OplusLayerNumExceed.getDefaultInstance();
  }

  /**
   * Case 101108. The value comes from the same single slot, so setting a different case through
   * setPushedCase hides this payload without clearing pushed_.
   */
  @Override
  public OplusDetectedBlankScreen getOplusDetectedBlankScreen() {
    if (pushedCase_ == 101108) {
       return (OplusDetectedBlankScreen) pushed_;
    }
    return OplusDetectedBlankScreen.getDefaultInstance();
  }
  @Override
  public OplusDetectedBlankScreenOrBuilder getOplusDetectedBlankScreenOrBuilder() {
    if (pushedCase_ == 101108) {
       return (OplusDetectedBlankScreen) pushed_;
    }
    return OplusDetectedBlankScreen.getDefaultInstance();
  }

  @Override
  public OplusSFHang getOplusSfHang() {
    if (pushedCase_ == 101109) {
       return (OplusSFHang) pushed_;
    }
    return OplusSFHang.getDefaultInstance();
  }
  @Override
  public OplusSFHangOrBuilder getOplusSfHangOrBuilder() {
    if (pushedCase_ == 101109) {
       return (OplusSFHang) pushed_;
    }
    return OplusSFHang.getDefaultInstance();
  }

  /**
   * Case 101178. The Theia resolver getters each check their own number independently, so their
   * order in the class has no effect.
   */
  @Override
  public TheiaResolverHungtask getTheiaResolverHungtask() {
    if (pushedCase_ == 101178) {
       return (TheiaResolverHungtask) pushed_;
    }
    return TheiaResolverHungtask.getDefaultInstance();
  }
  @Override
  public TheiaResolverHungtaskOrBuilder getTheiaResolverHungtaskOrBuilder() {
    if (pushedCase_ == 101178) {
       return (TheiaResolverHungtask) pushed_;
    }
    return TheiaResolverHungtask.getDefaultInstance();
  }

  @Override
  public TheiaResolverHardLockup getTheiaResolverHardLockup() {
    if (pushedCase_ == 101180) {
       return (TheiaResolverHardLockup) pushed_;
    }
    return TheiaResolverHardLockup.getDefaultInstance();
  }
  @Override
  public TheiaResolverHardLockupOrBuilder getTheiaResolverHardLockupOrBuilder() {
    if (pushedCase_ == 101180) {
       return (TheiaResolverHardLockup) pushed_;
    }
    return TheiaResolverHardLockup.getDefaultInstance();
  }

  @Override
  public TheiaResolverLcd getTheiaResolverLcd() {
    if (pushedCase_ == 101181) {
       return (TheiaResolverLcd) pushed_;
    }
    return TheiaResolverLcd.getDefaultInstance();
  }
  @Override
  public TheiaResolverLcdOrBuilder getTheiaResolverLcdOrBuilder() {
    if (pushedCase_ == 101181) {
       return (TheiaResolverLcd) pushed_;
    }
    return TheiaResolverLcd.getDefaultInstance();
  }

  @Override
  public TheiaResolverGpu getTheiaResolverGpu() {
    if (pushedCase_ == 101182) {
       return (TheiaResolverGpu) pushed_;
    }
    return TheiaResolverGpu.getDefaultInstance();
  }
  @Override
  public TheiaResolverGpuOrBuilder getTheiaResolverGpuOrBuilder() {
    if (pushedCase_ == 101182) {
       return (TheiaResolverGpu) pushed_;
    }
    return TheiaResolverGpu.getDefaultInstance();
  }

  @Override
  public TheiaResolverPwkLightUpMonitor getTheiaResolverPwkLightUpMonitor() {
    if (pushedCase_ == 101183) {
       return (TheiaResolverPwkLightUpMonitor) pushed_;
    }
    return TheiaResolverPwkLightUpMonitor.getDefaultInstance();
  }
  @Override
  public TheiaResolverPwkLightUpMonitorOrBuilder getTheiaResolverPwkLightUpMonitorOrBuilder() {
    if (pushedCase_ == 101183) {
       return (TheiaResolverPwkLightUpMonitor) pushed_;
    }
    return TheiaResolverPwkLightUpMonitor.getDefaultInstance();
  }

  /**
   * Case 101186. The numbers between the Theia resolver getters are not contiguous here, for
   * example 101183 is followed by 101186.
   */
  @Override
  public TheiaResolverNoFocusWindow getTheiaResolverNoFocusWindow() {
    if (pushedCase_ == 101186) {
       return (TheiaResolverNoFocusWindow) pushed_;
    }
    return TheiaResolverNoFocusWindow.getDefaultInstance();
  }
  @Override
  public TheiaResolverNoFocusWindowOrBuilder getTheiaResolverNoFocusWindowOrBuilder() {
    if (pushedCase_ == 101186) {
       return (TheiaResolverNoFocusWindow) pushed_;
    }
    return TheiaResolverNoFocusWindow.getDefaultInstance();
  }

  @Override
  public TheiaResolverFrameworkBlock getTheiaResolverFrameworkBlock() {
    if (pushedCase_ == 101188) {
       return (TheiaResolverFrameworkBlock) pushed_;
    }
    return TheiaResolverFrameworkBlock.getDefaultInstance();
  }
  @Override
  public TheiaResolverFrameworkBlockOrBuilder getTheiaResolverFrameworkBlockOrBuilder() {
    if (pushedCase_ == 101188) {
       return (TheiaResolverFrameworkBlock) pushed_;
    }
    return TheiaResolverFrameworkBlock.getDefaultInstance();
  }

  @Override
  public TheiaResolverLauncherAnr getTheiaResolverLauncherAnr() {
    if (pushedCase_ == 101189) {
       return (TheiaResolverLauncherAnr) pushed_;
    }
    return TheiaResolverLauncherAnr.getDefaultInstance();
  }
  @Override
  public TheiaResolverLauncherAnrOrBuilder getTheiaResolverLauncherAnrOrBuilder() {
    if (pushedCase_ == 101189) {
       return (TheiaResolverLauncherAnr) pushed_;
    }
    return TheiaResolverLauncherAnr.getDefaultInstance();
  }

  @Override
  public TheiaResolverOplusSFHang getTheiaResolverOplusSfHang() {
    if (pushedCase_ == 101191) {
       return (TheiaResolverOplusSFHang) pushed_;
    }
    return TheiaResolverOplusSFHang.getDefaultInstance();
  }
  @Override
  public TheiaResolverOplusSFHangOrBuilder getTheiaResolverOplusSfHangOrBuilder() {
    if (pushedCase_ == 101191) {
       return (TheiaResolverOplusSFHang) pushed_;
    }
    return TheiaResolverOplusSFHang.getDefaultInstance();
  }

  /**
   * Case 101147 uses its own OplusCameraException type. The four camera getters that follow share
   * a different type, OplusCamHalException.
   */
  @Override
  public OplusCameraException getOplusCameraExceptionMsg() {
    if (pushedCase_ == 101147) {
       return (OplusCameraException) pushed_;
    }
    return OplusCameraException.getDefaultInstance();
  }
  @Override
  public OplusCameraExceptionOrBuilder getOplusCameraExceptionMsgOrBuilder() {
    if (pushedCase_ == 101147) {
       return (OplusCameraException) pushed_;
    }
    return OplusCameraException.getDefaultInstance();
  }

  /**
   * Cases 101148 to 101151 all cast to OplusCamHalException, so one object in pushed_ answers only
   * the getter whose number equals pushedCase_. For example, with case 101149,
   * getOplusCameraFrameseletimeoutMsg returns the payload while this getter returns the default.
   */
  @Override
  public OplusCamHalException getOplusCameraSoftimeoutMsg() {
    if (pushedCase_ == 101148) {
       return (OplusCamHalException) pushed_;
    }
    return OplusCamHalException.getDefaultInstance();
  }
  @Override
  public OplusCamHalExceptionOrBuilder getOplusCameraSoftimeoutMsgOrBuilder() {
    if (pushedCase_ == 101148) {
       return (OplusCamHalException) pushed_;
    }
    return OplusCamHalException.getDefaultInstance();
  }

  /**
   * Case 101149. It has the same payload type as the soft-timeout, request-timeout and AE-dark
   * getters, and only the case value tells them apart.
   */
  @Override
  public OplusCamHalException getOplusCameraFrameseletimeoutMsg() {
    if (pushedCase_ == 101149) {
       return (OplusCamHalException) pushed_;
    }
    return OplusCamHalException.getDefaultInstance();
  }
  @Override
  public OplusCamHalExceptionOrBuilder getOplusCameraFrameseletimeoutMsgOrBuilder() {
    if (pushedCase_ == 101149) {
       return (OplusCamHalException) pushed_;
    }
    return OplusCamHalException.getDefaultInstance();
  }

  /**
   * Case 101150, which shares OplusCamHalException with its neighbours. Storing a different type
   * under this case fails at the cast, not in setPushed.
   */
  @Override
  public OplusCamHalException getOplusCameraReqtimeoutMsg() {
    if (pushedCase_ == 101150) {
       return (OplusCamHalException) pushed_;
    }
    return OplusCamHalException.getDefaultInstance();
  }
  @Override
  public OplusCamHalExceptionOrBuilder getOplusCameraReqtimeoutMsgOrBuilder() {
    if (pushedCase_ == 101150) {
       return (OplusCamHalException) pushed_;
    }
    return OplusCamHalException.getDefaultInstance();
  }

  @Override
  public OplusCamHalException getOplusCameraAedarkMsg() {
    if (pushedCase_ == 101151) {
       return (OplusCamHalException) pushed_;
    }
    return OplusCamHalException.getDefaultInstance();
  }
  @Override
  public OplusCamHalExceptionOrBuilder getOplusCameraAedarkMsgOrBuilder() {
    if (pushedCase_ == 101151) {
       return (OplusCamHalException) pushed_;
    }
    return OplusCamHalException.getDefaultInstance();
  }

  /**
   * Case 101071 is numerically lower than the camera cases above it. That order does not matter,
   * because each getter tests pushedCase_ on its own.
   */
  @Override
  public MemoryLeakEvent getMemoryLeakEvent() {
    if (pushedCase_ == 101071) {
       return (MemoryLeakEvent) pushed_;
    }
    return MemoryLeakEvent.getDefaultInstance();
  }
  @Override
  public MemoryLeakEventOrBuilder getMemoryLeakEventOrBuilder() {
    if (pushedCase_ == 101071) {
       return (MemoryLeakEvent) pushed_;
    }
    return MemoryLeakEvent.getDefaultInstance();
  }

  /**
   * Case 101226. The getter name differs from the payload type name, SystemServerHalfWatchdog, so
   * search by field number when tracing callers.
   */
  @Override
  public SystemServerHalfWatchdog getOplusSystemServerHalfWatchdog() {
    if (pushedCase_ == 101226) {
       return (SystemServerHalfWatchdog) pushed_;
    }
    return SystemServerHalfWatchdog.getDefaultInstance();
  }
  @Override
  public SystemServerHalfWatchdogOrBuilder getOplusSystemServerHalfWatchdogOrBuilder() {
    if (pushedCase_ == 101226) {
       return (SystemServerHalfWatchdog) pushed_;
    }
    return SystemServerHalfWatchdog.getDefaultInstance();
  }

  @Override
  public TheiaEventFrameworkBlock getOplusTheiaEventFrameworkBlock() {
    if (pushedCase_ == 101228) {
       return (TheiaEventFrameworkBlock) pushed_;
    }
    return TheiaEventFrameworkBlock.getDefaultInstance();
  }
  @Override
  public TheiaEventFrameworkBlockOrBuilder getOplusTheiaEventFrameworkBlockOrBuilder() {
    if (pushedCase_ == 101228) {
       return (TheiaEventFrameworkBlock) pushed_;
    }
    return TheiaEventFrameworkBlock.getDefaultInstance();
  }

  /**
   * Case 101362, which is adjacent to the barrier-timeout case 101361 below. A mix-up between the
   * two would return a default rather than fail.
   */
  @Override
  public OplusTransactionTimeoutFault getOplusTransactionTimeoutAtomFault() {
    if (pushedCase_ == 101362) {
       return (OplusTransactionTimeoutFault) pushed_;
    }
    return OplusTransactionTimeoutFault.getDefaultInstance();
  }
  @Override
  public OplusTransactionTimeoutFaultOrBuilder getOplusTransactionTimeoutAtomFaultOrBuilder() {
    if (pushedCase_ == 101362) {
       return (OplusTransactionTimeoutFault) pushed_;
    }
    return OplusTransactionTimeoutFault.getDefaultInstance();
  }

  /**
   * Case 101361, which casts to OplusBarrierTimeoutFault.
   */
  @Override
  public OplusBarrierTimeoutFault getOplusBarrierTimeoutAtomFault() {
    if (pushedCase_ == 101361) {
       return (OplusBarrierTimeoutFault) pushed_;
    }
    return OplusBarrierTimeoutFault.getDefaultInstance();
  }
  @Override
  public OplusBarrierTimeoutFaultOrBuilder getOplusBarrierTimeoutAtomFaultOrBuilder() {
    if (pushedCase_ == 101361) {
       return (OplusBarrierTimeoutFault) pushed_;
    }
    return OplusBarrierTimeoutFault.getDefaultInstance();
  }

  @Override
  public OplusRenderthreadInfo getOplusRenderthreadInfo() {
    if (pushedCase_ == 101286) {
       return (OplusRenderthreadInfo) pushed_;
    }
    return OplusRenderthreadInfo.getDefaultInstance();
  }
  @Override
  public OplusRenderthreadInfoOrBuilder getOplusRenderthreadInfoOrBuilder() {
    if (pushedCase_ == 101286) {
       return (OplusRenderthreadInfo) pushed_;
    }
    return OplusRenderthreadInfo.getDefaultInstance();
  }

  /**
   * Case 101287, which follows the render-thread info case 101286 above.
   */
  @Override
  public OplusGpuFenceTimeout getOplusGpuFenceTimeout() {
    if (pushedCase_ == 101287) {
       return (OplusGpuFenceTimeout) pushed_;
    }
    return OplusGpuFenceTimeout.getDefaultInstance();
  }
  @Override
  public OplusGpuFenceTimeoutOrBuilder getOplusGpuFenceTimeoutOrBuilder() {
    if (pushedCase_ == 101287) {
       return (OplusGpuFenceTimeout) pushed_;
    }
    return OplusGpuFenceTimeout.getDefaultInstance();
  }

  /**
   * Case 101311, whose constant is OPLUS_RENDER_THREAD_BLOCKED_FIELD_NUMBER even though this
   * getter's name is all upper case.
   */
  @Override
  public OplusRenderThreadBlockedEvent getOPLUSRENDERTHREADBLOCKED() {
    if (pushedCase_ == 101311) {
       return (OplusRenderThreadBlockedEvent) pushed_;
    }
    return OplusRenderThreadBlockedEvent.getDefaultInstance();
  }
  @Override
  public OplusRenderThreadBlockedEventOrBuilder getOPLUSRENDERTHREADBLOCKEDOrBuilder() {
    if (pushedCase_ == 101311) {
       return (OplusRenderThreadBlockedEvent) pushed_;
    }
    return OplusRenderThreadBlockedEvent.getDefaultInstance();
  }

  /**
   * Case 101301, which casts to PSensorScreenEvent.
   */
  @Override
  public PSensorScreenEvent getPsensorScreenEvent() {
    if (pushedCase_ == 101301) {
       return (PSensorScreenEvent) pushed_;
    }
    return PSensorScreenEvent.getDefaultInstance();
  }
  @Override
  public PSensorScreenEventOrBuilder getPsensorScreenEventOrBuilder() {
    if (pushedCase_ == 101301) {
       return (PSensorScreenEvent) pushed_;
    }
    return PSensorScreenEvent.getDefaultInstance();
  }

  /**
   * Returns the single shared empty Atom rather than creating a new one on each call.
   */
  public static Atom getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }


  /**
   * Schema descriptor for this message type, held in AtomsProto.
   */
  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return AtomsProto.internal_static_android_os_statsd_Atom_descriptor;
  }

  @Override
  public Parser<Atom> getParserForType() {
    return PARSER;
  }

  public static Parser<Atom> parser() {
    return PARSER;
  }

    /**
     * Builders are derived from the empty default instance through toBuilder. PARSER relies on
     * this, so each parse starts from a clean builder.
     */
    public static Atom.Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }

  /**
   * Reads a varint length prefix and then exactly that many bytes as one Atom, so several messages
   * can be read one after another from a single stream. Protobuf returns null here if the stream
   * is already at its end.
   */
  public static Atom parseDelimitedFrom(InputStream input)
      throws IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }

  /**
   * Parses the remaining bytes of the buffer as one Atom. The parser's full-parse path checks
   * initialization after parsePartialFrom and throws InvalidProtocolBufferException if a required
   * field is missing.
   */
  public static Atom parseFrom(
      ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

}
