/*
 * Nano-protobuf message holding a repeated list of recommendation entries, each entry carrying
 * five int32 fields. Serialization runs in two passes: computeSerializedSize sums each field's
 * encoded length, and writeTo emits the same fields in the same order. mergeFrom reads tags until
 * the stream ends, filling known fields, skipping unknown ones and appending new list entries to
 * the existing array. clear() runs from each constructor, so a fresh message starts with an empty
 * list and zero fields.
 */
package com.oplus.card.config.domain.model.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class OperatingRecommendInfoListProto extends MessageNano {
    /**
     * Shared zero-length array, created lazily on first use by emptyArray().
     */
    private static volatile OperatingRecommendInfoListProto[] _emptyArray;
    /**
     * Field 1 on the wire; entries that are null are skipped on size and write.
     */
    public OperatingRecommendInfo[] list;

    public static final class OperatingRecommendInfo extends MessageNano {
        private static volatile OperatingRecommendInfo[] _emptyArray;
        /**
         * These five fields are field numbers 1 to 5 on the wire: groupId, type, order, weight,
         * recommendType.
         */
        public int groupId;
        public int order;
        public int recommendType;
        public int type;
        public int weight;

        /**
         * Double-checked locking on the library's lazy-init lock; the volatile field lets readers
         * outside the lock see the finished array.
         */
        public static OperatingRecommendInfo[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new OperatingRecommendInfo[0];
                    }
                }
            }
            return _emptyArray;
        }

        public OperatingRecommendInfo() {
            clear();
        }

        /**
         * Resets every field to zero and sets cachedSize to -1, which marks the cached serialized
         * size as not yet computed.
         */
        public OperatingRecommendInfo clear() {
            this.groupId = 0;
            this.type = 0;
            this.order = 0;
            this.weight = 0;
            this.recommendType = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public int computeSerializedSize() {
            // Zero fields are counted too, so every field is always written: five fields holding 0
            // take 2 bytes each (1 tag byte plus 1 varint byte), 10 bytes in all, while a negative
            // int32 takes 11 bytes (tag plus a 10-byte varint).
            return (((((super.computeSerializedSize() + CodedOutputByteBufferNano.computeInt32Size(1, this.groupId)) + CodedOutputByteBufferNano.computeInt32Size(2, this.type)) + CodedOutputByteBufferNano.computeInt32Size(3, this.order)) + CodedOutputByteBufferNano.computeInt32Size(4, this.weight)) + CodedOutputByteBufferNano.computeInt32Size(5, this.recommendType)) + 0;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // The write order matches the field order used in computeSerializedSize, so the
            // precomputed size agrees with the bytes written.
            output.writeInt32(1, this.groupId);
            output.writeInt32(2, this.type);
            output.writeInt32(3, this.order);
            output.writeInt32(4, this.weight);
            output.writeInt32(5, this.recommendType);
            super.writeTo(output);
        }

        @Override
        public OperatingRecommendInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag is (field number << 3) | wire type, so 8, 16, 24, 32 and 40 are fields 1
                // to 5 as varints, and 0 means the end of the input.
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 8) {
                    this.groupId = input.readInt32();
                } else if (tag == 16) {
                    this.type = input.readInt32();
                } else if (tag == 24) {
                    this.order = input.readInt32();
                } else if (tag == 32) {
                    this.weight = input.readInt32();
                } else if (tag == 40) {
                    this.recommendType = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        /**
         * Parses a whole byte array into a new entry; malformed bytes raise
         * InvalidProtocolBufferNanoException.
         */
        public static OperatingRecommendInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new OperatingRecommendInfo(), data);
        }

        public static OperatingRecommendInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new OperatingRecommendInfo().mergeFrom(input);
        }
    }

    public static OperatingRecommendInfoListProto[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new OperatingRecommendInfoListProto[0];
                }
            }
        }
        return _emptyArray;
    }

    public OperatingRecommendInfoListProto() {
        clear();
    }

    public OperatingRecommendInfoListProto clear() {
        this.list = OperatingRecommendInfo.emptyArray();
        this.cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        OperatingRecommendInfo[] operatingRecommendInfoArr = this.list;
        // Each entry adds its tag, its length prefix and its own body size; a null or empty list
        // adds nothing.
        if (operatingRecommendInfoArr != null && operatingRecommendInfoArr.length > 0) {
            int i = 0;
            while (true) {
                OperatingRecommendInfo[] operatingRecommendInfoArr2 = this.list;
                if (i >= operatingRecommendInfoArr2.length) {
                    break;
                }
                OperatingRecommendInfo operatingRecommendInfo = operatingRecommendInfoArr2[i];
                if (operatingRecommendInfo != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, operatingRecommendInfo);
                }
                i++;
            }
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        OperatingRecommendInfo[] operatingRecommendInfoArr = this.list;
        if (operatingRecommendInfoArr != null && operatingRecommendInfoArr.length > 0) {
            int i = 0;
            while (true) {
                OperatingRecommendInfo[] operatingRecommendInfoArr2 = this.list;
                if (i >= operatingRecommendInfoArr2.length) {
                    break;
                }
                OperatingRecommendInfo operatingRecommendInfo = operatingRecommendInfoArr2[i];
                if (operatingRecommendInfo != null) {
                    output.writeMessage(1, operatingRecommendInfo);
                }
                i++;
            }
        }
        super.writeTo(output);
    }

    @Override
    public OperatingRecommendInfoListProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // Tag 10 is field 1 with the length-delimited wire type, meaning one embedded entry.
            if (tag == 10) {
                // Counts how many consecutive field-1 entries follow, so one array allocation can
                // take the whole run.
                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                OperatingRecommendInfo[] operatingRecommendInfoArr = this.list;
                // New entries are appended after any existing ones, so merging twice concatenates
                // the lists rather than replacing them.
                int length = operatingRecommendInfoArr == null ? 0 : operatingRecommendInfoArr.length;
                OperatingRecommendInfo[] newArray = new OperatingRecommendInfo[(arrayLength + length)];
                if (length != 0) {
                    System.arraycopy(operatingRecommendInfoArr, 0, newArray, 0, length);
                }
                // Every entry but the last is read and then followed by readTag, which consumes
                // the next entry's tag. The last entry is read after the loop without consuming a
                // tag, leaving the outer loop's readTag to fetch the following field. For example,
                // with 2 existing entries and 3 incoming, newArray has length 5: the loop fills
                // indices 2 and 3, and index 4 is read after it.
                while (true) {
                    int i = length + 1;
                    if (i >= newArray.length) {
                        break;
                    }
                    newArray[length] = new OperatingRecommendInfo();
                    input.readMessage(newArray[length]);
                    input.readTag();
                    length = i;
                }
                newArray[length] = new OperatingRecommendInfo();
                input.readMessage(newArray[length]);
                this.list = newArray;
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    /**
     * Parses a whole byte array into a new list message.
     */
    public static OperatingRecommendInfoListProto parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new OperatingRecommendInfoListProto(), data);
    }

    public static OperatingRecommendInfoListProto parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new OperatingRecommendInfoListProto().mergeFrom(input);
    }
}
