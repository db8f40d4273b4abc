/*
 * Holds one message out of a set of alternatives in a single slot, with a builder whose merge
 * methods fold an incoming message into that slot. The message and its builder each keep the slot
 * as a pair: an Object with the current member and an int tag saying which member it is, where 0
 * means none. Each merge method reads the tag first, then either combines the new message with the
 * stored one or replaces it, and writes its own tag last. Once a per-member field builder exists,
 * it stores that member in place of the Object slot.
 */
package com.oplus.ocenter.proto;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Message;
import com.google.protobuf.SingleFieldBuilderV3;

/**
 * Built form of the slot; the implemented interface gives read access with the same shape as the
 * builder's.
 */
public final class Atom extends GeneratedMessageV3 implements AtomOrBuilder {
    /**
     * Current member of the slot; its runtime type matches the tag in pushedCase_, and it carries
     * no meaning while that tag is 0.
     */
    private Object pushed_;
    /**
     * Tag of the member held in pushed_; the starting value 0 means no member is set.
     */
    private int pushedCase_ = 0;

    /**
     * Mutable counterpart that assembles the slot; it keeps its own pair of slot fields, separate
     * from the message's pair.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements AtomOrBuilder {
        /**
         * Same tag scheme as the message: 0 until a merge method runs, then the tag of whichever
         * member was merged last.
         */
        private int pushedCase_ = 0;
        /**
         * Stored member while that member's field builder is null; the merge methods cast it to a
         * member type only after the tag matches.
         */
        private Object pushed_;
        /**
         * Per-member field builders; while one is null, its member lives in pushed_, and once set,
         * the merge methods hand values to it and leave pushed_ untouched.
         */
        private SingleFieldBuilderV3<OplusSFHang, OplusSFHang.Builder, OplusSFHangOrBuilder> oplusSfHangBuilder_;
        private SingleFieldBuilderV3<SystemServerHalfWatchdog, SystemServerHalfWatchdog.Builder,
                SystemServerHalfWatchdogOrBuilder> oplusSystemServerHalfWatchdogBuilder_;
        private SingleFieldBuilderV3<TheiaEventFrameworkBlock, TheiaEventFrameworkBlock.Builder,
                TheiaEventFrameworkBlockOrBuilder> oplusTheiaEventFrameworkBlockBuilder_;
        private SingleFieldBuilderV3<OplusTransactionTimeoutFault, OplusTransactionTimeoutFault.Builder,
                OplusTransactionTimeoutFaultOrBuilder> oplusTransactionTimeoutAtomFaultBuilder_;
        private SingleFieldBuilderV3<PSensorScreenEvent, PSensorScreenEvent.Builder,
                PSensorScreenEventOrBuilder> psensorScreenEventBuilder_;
        private SingleFieldBuilderV3<TheiaResolverFrameworkBlock, TheiaResolverFrameworkBlock.Builder,
                TheiaResolverFrameworkBlockOrBuilder> theiaResolverFrameworkBlockBuilder_;
        private SingleFieldBuilderV3<TheiaResolverGpu, TheiaResolverGpu.Builder,
                TheiaResolverGpuOrBuilder> theiaResolverGpuBuilder_;
        private SingleFieldBuilderV3<TheiaResolverHardLockup, TheiaResolverHardLockup.Builder,
                TheiaResolverHardLockupOrBuilder> theiaResolverHardLockupBuilder_;
        private SingleFieldBuilderV3<TheiaResolverHungtask, TheiaResolverHungtask.Builder,
                TheiaResolverHungtaskOrBuilder> theiaResolverHungtaskBuilder_;
        private SingleFieldBuilderV3<TheiaResolverLauncherAnr, TheiaResolverLauncherAnr.Builder,
                TheiaResolverLauncherAnrOrBuilder> theiaResolverLauncherAnrBuilder_;
        private SingleFieldBuilderV3<TheiaResolverLcd, TheiaResolverLcd.Builder,
                TheiaResolverLcdOrBuilder> theiaResolverLcdBuilder_;
        private SingleFieldBuilderV3<TheiaResolverNoFocusWindow, TheiaResolverNoFocusWindow.Builder,
                TheiaResolverNoFocusWindowOrBuilder> theiaResolverNoFocusWindowBuilder_;
        private SingleFieldBuilderV3<TheiaResolverOplusSFHang, TheiaResolverOplusSFHang.Builder,
                TheiaResolverOplusSFHangOrBuilder> theiaResolverOplusSfHangBuilder_;
        private SingleFieldBuilderV3<TheiaResolverPwkLightUpMonitor, TheiaResolverPwkLightUpMonitor.Builder,
                TheiaResolverPwkLightUpMonitorOrBuilder> theiaResolverPwkLightUpMonitorBuilder_;
        private SingleFieldBuilderV3<TheiaResolverPwkShutDownMonitor, TheiaResolverPwkShutDownMonitor.Builder,
                TheiaResolverPwkShutDownMonitorOrBuilder> theiaResolverPwkShutDownMonitorBuilder_;

        /**
         * Folds value into the slot under tag 101109. With no field builder, a matching tag whose
         * stored message is not the shared default instance is merged field by field. Any other
         * state, including an empty slot or a different member, is replaced by value. For example,
         * with tag 101178 set, this call drops the stored message and stores value under 101109.
         */
        public Builder mergeOplusSfHang(OplusSFHang value) {
            if (this.oplusSfHangBuilder_ == null) {
                // The tag test runs first, so the cast below only happens when pushed_ really
                // holds this type. The != is a reference check against the default instance, which
                // needs no merge because merging value into an empty message yields value's
                // contents.
                if (pushedCase_ == 101109 && this.pushed_ != OplusSFHang.getDefaultInstance()) {
                    // Copies the stored message into a fresh builder and applies value on top:
                    // singular fields set in value win and repeated fields are appended. It then
                    // builds without the required-field check that build() makes.
                    this.pushed_ = OplusSFHang.newBuilder((OplusSFHang) this.pushed_).mergeFrom((Message) value).buildPartial();
                } else {
                    this.pushed_ = value;
                }
                // Tells this builder's parent, if it has one, that the contents changed.
                onChanged();
            } else if (pushedCase_ == 101109) {
                // Same tag: value is folded into the field builder's existing contents.
                this.oplusSfHangBuilder_.mergeFrom(value);
            } else {
                // Different member or empty slot: the field builder's contents are replaced by
                // value, and what it held is discarded.
                this.oplusSfHangBuilder_.setMessage(value);
            }
            // Written after the branches because they read the old tag; every path ends with the
            // slot tagged as this member.
            pushedCase_ = 101109;
            return this;
        }

        /**
         * Same merge scheme under tag 101226: merge when the slot already holds a non-default
         * message of this type, otherwise replace.
         */
        public Builder mergeOplusSystemServerHalfWatchdog(SystemServerHalfWatchdog value) {
            if (this.oplusSystemServerHalfWatchdogBuilder_ == null) {
                // If the slot holds exactly the default instance, value is stored as is rather
                // than being copied through a builder.
                if (pushedCase_ == 101226 && this.pushed_ != SystemServerHalfWatchdog.getDefaultInstance()) {
                    this.pushed_ = SystemServerHalfWatchdog.newBuilder((SystemServerHalfWatchdog) this.pushed_).mergeFrom((Message) value).buildPartial();
                } else {
                    this.pushed_ = value;
                }
                onChanged();
            } else if (pushedCase_ == 101226) {
                this.oplusSystemServerHalfWatchdogBuilder_.mergeFrom(value);
            } else {
                this.oplusSystemServerHalfWatchdogBuilder_.setMessage(value);
            }
            pushedCase_ = 101226;
            return this;
        }

        /**
         * Same scheme under tag 101228; a value merged here replaces any member stored under
         * another tag.
         */
        public Builder mergeOplusTheiaEventFrameworkBlock(TheiaEventFrameworkBlock value) {
            if (this.oplusTheiaEventFrameworkBlockBuilder_ == null) {
                if (pushedCase_ == 101228 && this.pushed_ != TheiaEventFrameworkBlock.getDefaultInstance()) {
                    this.pushed_ = TheiaEventFrameworkBlock.newBuilder((TheiaEventFrameworkBlock) this.pushed_).mergeFrom((Message) value).buildPartial();
                } else {
                    this.pushed_ = value;
                }
                onChanged();
            } else if (pushedCase_ == 101228) {
                this.oplusTheiaEventFrameworkBlockBuilder_.mergeFrom(value);
            } else {
                this.oplusTheiaEventFrameworkBlockBuilder_.setMessage(value);
            }
            pushedCase_ = 101228;
            return this;
        }

        /**
         * Under tag 101362, the tag alone decides between merging and replacing; the stored type
         * is the one named in the parameter.
         */
        public Builder mergeOplusTransactionTimeoutAtomFault(OplusTransactionTimeoutFault value) {
            if (this.oplusTransactionTimeoutAtomFaultBuilder_ == null) {
                if (pushedCase_ == 101362 && this.pushed_ != OplusTransactionTimeoutFault.getDefaultInstance()) {
                    this.pushed_ = OplusTransactionTimeoutFault.newBuilder((OplusTransactionTimeoutFault) this.pushed_).mergeFrom((Message) value).buildPartial();
                } else {
                    this.pushed_ = value;
                }
                onChanged();
            } else if (pushedCase_ == 101362) {
                this.oplusTransactionTimeoutAtomFaultBuilder_.mergeFrom(value);
            } else {
                this.oplusTransactionTimeoutAtomFaultBuilder_.setMessage(value);
            }
            pushedCase_ = 101362;
            return this;
        }

        /**
         * Same scheme under tag 101301. Two calls in a row merge the second value into the result
         * of the first, because the first call leaves the tag at 101301.
         */
        public Builder mergePsensorScreenEvent(PSensorScreenEvent value) {
            if (this.psensorScreenEventBuilder_ == null) {
                if (pushedCase_ == 101301 && this.pushed_ != PSensorScreenEvent.getDefaultInstance()) {
                    this.pushed_ = PSensorScreenEvent.newBuilder((PSensorScreenEvent) this.pushed_).mergeFrom((Message) value).buildPartial();
                } else {
                    this.pushed_ = value;
                }
                onChanged();
            } else if (pushedCase_ == 101301) {
                this.psensorScreenEventBuilder_.mergeFrom(value);
            } else {
                this.psensorScreenEventBuilder_.setMessage(value);
            }
            pushedCase_ = 101301;
            return this;
        }

        /**
         * Under tag 101188, a merge builds a new object, so a message stored earlier in pushed_ is
         * not modified by the merge.
         */
        public Builder mergeTheiaResolverFrameworkBlock(TheiaResolverFrameworkBlock value) {
            if (this.theiaResolverFrameworkBlockBuilder_ == null) {
                if (pushedCase_ == 101188 && this.pushed_ != TheiaResolverFrameworkBlock.getDefaultInstance()) {
                    this.pushed_ = TheiaResolverFrameworkBlock.newBuilder((TheiaResolverFrameworkBlock) this.pushed_).mergeFrom((Message) value).buildPartial();
                } else {
                    this.pushed_ = value;
                }
                onChanged();
            } else if (pushedCase_ == 101188) {
                this.theiaResolverFrameworkBlockBuilder_.mergeFrom(value);
            } else {
                this.theiaResolverFrameworkBlockBuilder_.setMessage(value);
            }
            pushedCase_ = 101188;
            return this;
        }

        /**
         * Same scheme under tag 101182. With tag 101180 stored, this call replaces that member
         * outright instead of casting it.
         */
        public Builder mergeTheiaResolverGpu(TheiaResolverGpu value) {
            if (this.theiaResolverGpuBuilder_ == null) {
                if (pushedCase_ == 101182 && this.pushed_ != TheiaResolverGpu.getDefaultInstance()) {
                    this.pushed_ = TheiaResolverGpu.newBuilder((TheiaResolverGpu) this.pushed_).mergeFrom((Message) value).buildPartial();
                } else {
                    this.pushed_ = value;
                }
                onChanged();
            } else if (pushedCase_ == 101182) {
                this.theiaResolverGpuBuilder_.mergeFrom(value);
            } else {
                this.theiaResolverGpuBuilder_.setMessage(value);
            }
            pushedCase_ = 101182;
            return this;
        }

        /**
         * Same scheme under tag 101180; a field builder, when present, takes value in place of
         * pushed_.
         */
        public Builder mergeTheiaResolverHardLockup(TheiaResolverHardLockup value) {
            if (this.theiaResolverHardLockupBuilder_ == null) {
                if (pushedCase_ == 101180 && this.pushed_ != TheiaResolverHardLockup.getDefaultInstance()) {
                    this.pushed_ = TheiaResolverHardLockup.newBuilder((TheiaResolverHardLockup) this.pushed_).mergeFrom((Message) value).buildPartial();
                } else {
                    this.pushed_ = value;
                }
                onChanged();
            } else if (pushedCase_ == 101180) {
                this.theiaResolverHardLockupBuilder_.mergeFrom(value);
            } else {
                this.theiaResolverHardLockupBuilder_.setMessage(value);
            }
            pushedCase_ = 101180;
            return this;
        }

        /**
         * Same scheme under tag 101178. With the slot empty (tag 0), value is stored directly and
         * the tag becomes 101178.
         */
        public Builder mergeTheiaResolverHungtask(TheiaResolverHungtask value) {
            if (this.theiaResolverHungtaskBuilder_ == null) {
                if (pushedCase_ == 101178 && this.pushed_ != TheiaResolverHungtask.getDefaultInstance()) {
                    this.pushed_ = TheiaResolverHungtask.newBuilder((TheiaResolverHungtask) this.pushed_).mergeFrom((Message) value).buildPartial();
                } else {
                    this.pushed_ = value;
                }
                onChanged();
            } else if (pushedCase_ == 101178) {
                this.theiaResolverHungtaskBuilder_.mergeFrom(value);
            } else {
                this.theiaResolverHungtaskBuilder_.setMessage(value);
            }
            pushedCase_ = 101178;
            return this;
        }

        /**
         * Same scheme under tag 101189; onChanged fires only on the path without a field builder.
         */
        public Builder mergeTheiaResolverLauncherAnr(TheiaResolverLauncherAnr value) {
            if (this.theiaResolverLauncherAnrBuilder_ == null) {
                if (pushedCase_ == 101189 && this.pushed_ != TheiaResolverLauncherAnr.getDefaultInstance()) {
                    this.pushed_ = TheiaResolverLauncherAnr.newBuilder((TheiaResolverLauncherAnr) this.pushed_).mergeFrom((Message) value).buildPartial();
                } else {
                    this.pushed_ = value;
                }
                onChanged();
            } else if (pushedCase_ == 101189) {
                this.theiaResolverLauncherAnrBuilder_.mergeFrom(value);
            } else {
                this.theiaResolverLauncherAnrBuilder_.setMessage(value);
            }
            pushedCase_ = 101189;
            return this;
        }

        /**
         * Same scheme under tag 101181: merge into a matching non-default member, otherwise
         * replace, then set the tag.
         */
        public Builder mergeTheiaResolverLcd(TheiaResolverLcd value) {
            if (this.theiaResolverLcdBuilder_ == null) {
                if (pushedCase_ == 101181 && this.pushed_ != TheiaResolverLcd.getDefaultInstance()) {
                    this.pushed_ = TheiaResolverLcd.newBuilder((TheiaResolverLcd) this.pushed_).mergeFrom((Message) value).buildPartial();
                } else {
                    this.pushed_ = value;
                }
                onChanged();
            } else if (pushedCase_ == 101181) {
                this.theiaResolverLcdBuilder_.mergeFrom(value);
            } else {
                this.theiaResolverLcdBuilder_.setMessage(value);
            }
            pushedCase_ = 101181;
            return this;
        }

        /**
         * Same scheme under tag 101186; a member stored under any other tag is discarded, not
         * converted.
         */
        public Builder mergeTheiaResolverNoFocusWindow(TheiaResolverNoFocusWindow value) {
            if (this.theiaResolverNoFocusWindowBuilder_ == null) {
                if (pushedCase_ == 101186 && this.pushed_ != TheiaResolverNoFocusWindow.getDefaultInstance()) {
                    this.pushed_ = TheiaResolverNoFocusWindow.newBuilder((TheiaResolverNoFocusWindow) this.pushed_).mergeFrom((Message) value).buildPartial();
                } else {
                    this.pushed_ = value;
                }
                onChanged();
            } else if (pushedCase_ == 101186) {
                this.theiaResolverNoFocusWindowBuilder_.mergeFrom(value);
            } else {
                this.theiaResolverNoFocusWindowBuilder_.setMessage(value);
            }
            pushedCase_ = 101186;
            return this;
        }

        /**
         * Same scheme under tag 101191. Its parameter type differs from that of mergeOplusSfHang,
         * so the two methods never merge into each other's member.
         */
        public Builder mergeTheiaResolverOplusSfHang(TheiaResolverOplusSFHang value) {
            if (this.theiaResolverOplusSfHangBuilder_ == null) {
                if (pushedCase_ == 101191 && this.pushed_ != TheiaResolverOplusSFHang.getDefaultInstance()) {
                    this.pushed_ = TheiaResolverOplusSFHang.newBuilder((TheiaResolverOplusSFHang) this.pushed_).mergeFrom((Message) value).buildPartial();
                } else {
                    this.pushed_ = value;
                }
                onChanged();
            } else if (pushedCase_ == 101191) {
                this.theiaResolverOplusSfHangBuilder_.mergeFrom(value);
            } else {
                this.theiaResolverOplusSfHangBuilder_.setMessage(value);
            }
            pushedCase_ = 101191;
            return this;
        }

        /**
         * Same scheme under tag 101183; merging repeatedly accumulates repeated fields across
         * calls.
         */
        public Builder mergeTheiaResolverPwkLightUpMonitor(TheiaResolverPwkLightUpMonitor value) {
            if (this.theiaResolverPwkLightUpMonitorBuilder_ == null) {
                if (pushedCase_ == 101183 && this.pushed_ != TheiaResolverPwkLightUpMonitor.getDefaultInstance()) {
                    this.pushed_ = TheiaResolverPwkLightUpMonitor.newBuilder((TheiaResolverPwkLightUpMonitor) this.pushed_).mergeFrom((Message) value).buildPartial();
                } else {
                    this.pushed_ = value;
                }
                onChanged();
            } else if (pushedCase_ == 101183) {
                this.theiaResolverPwkLightUpMonitorBuilder_.mergeFrom(value);
            } else {
                this.theiaResolverPwkLightUpMonitorBuilder_.setMessage(value);
            }
            pushedCase_ = 101183;
            return this;
        }

        /**
         * Same scheme under tag 101184: check the tag, merge or replace, notify when no field
         * builder exists, and write the tag last.
         */
        public Builder mergeTheiaResolverPwkShutDownMonitor(TheiaResolverPwkShutDownMonitor value) {
            if (this.theiaResolverPwkShutDownMonitorBuilder_ == null) {
                if (pushedCase_ == 101184 && this.pushed_ != TheiaResolverPwkShutDownMonitor.getDefaultInstance()) {
                    this.pushed_ = TheiaResolverPwkShutDownMonitor.newBuilder((TheiaResolverPwkShutDownMonitor) this.pushed_).mergeFrom((Message) value).buildPartial();
                } else {
                    this.pushed_ = value;
                }
                onChanged();
            } else if (pushedCase_ == 101184) {
                this.theiaResolverPwkShutDownMonitorBuilder_.mergeFrom(value);
            } else {
                this.theiaResolverPwkShutDownMonitorBuilder_.setMessage(value);
            }
            pushedCase_ = 101184;
            // Returns this builder so merge calls can be chained.
            return this;
        }
    }
}
