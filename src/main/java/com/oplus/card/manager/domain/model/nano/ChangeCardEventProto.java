/*
 * A protocol buffer nano message for a card add or remove event, carrying action, type, card id,
 * location, position and index as int32 fields 1 to 6. clear sets the defaults. writeTo and
 * computeSerializedSize always emit fields 1 and 2 but skip fields 3 to 6 while they hold their
 * defaults. mergeFrom reads tags until the input ends and keeps only 1 or 2 for action, location
 * and position. The parseFrom methods start from a fresh, cleared instance, so any field absent
 * from the input keeps its default.
 */
package com.oplus.card.manager.domain.model.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ChangeCardEventProto extends MessageNano {
    /**
     * A shared zero-length array, created lazily with double-checked locking on the library lock;
     * volatile makes the assignment visible to other threads.
     */
    private static volatile ChangeCardEventProto[] _emptyArray;
    public int action;
    public int cardId;
    public int index;
    public int location;
    public int position;
    public int type;

    public interface ACTION {
        int ADD = 1;
        int REMOVE = 2;
    }

    public interface LOCATION {
        int ASSISTANT = 2;
        int LAUNCHER = 1;
    }

    public interface POSITION {
        int HEAD = 1;
        int TAIL = 2;
    }

    public static ChangeCardEventProto[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ChangeCardEventProto[0];
                }
            }
        }
        return _emptyArray;
    }

    public ChangeCardEventProto() {
        clear();
    }

    public ChangeCardEventProto clear() {
        // The defaults are action ADD, cardId -1, location ASSISTANT, position TAIL and index 0;
        // the skip checks in writeTo and computeSerializedSize compare against these same values,
        // so they must change together.
        this.action = 1;
        this.type = 0;
        this.cardId = -1;
        this.location = 2;
        this.position = 2;
        this.index = 0;
        // A cachedSize of -1 marks the serialized size as not yet computed.
        this.cachedSize = -1;
        return this;
    }

    @Override // com.google.protobuf.nano.MessageNano
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        output.writeInt32(1, this.action);
        output.writeInt32(2, this.type);
        int cardId = this.cardId;
        if (cardId != -1) {
            output.writeInt32(3, cardId);
        }
        int location = this.location;
        if (location != 2) {
            output.writeInt32(4, location);
        }
        int position = this.position;
        if (position != 2) {
            output.writeInt32(5, position);
        }
        int index = this.index;
        if (index != 0) {
            output.writeInt32(6, index);
        }
        super.writeTo(output);
    }

    @Override // com.google.protobuf.nano.MessageNano
    public int computeSerializedSize() {
        // This must add up exactly the bytes that writeTo writes. For a default message, each of
        // fields 1 and 2 takes one tag byte plus one varint byte, giving 4 bytes in all.
        int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeInt32Size(1, this.action) + CodedOutputByteBufferNano.computeInt32Size(2, this.type);
        int cardId = this.cardId;
        if (cardId != -1) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, cardId);
        }
        int location = this.location;
        if (location != 2) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, location);
        }
        int position = this.position;
        if (position != 2) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, position);
        }
        int index = this.index;
        return index != 0 ? size + CodedOutputByteBufferNano.computeInt32Size(6, index) : size;
    }

    @Override // com.google.protobuf.nano.MessageNano
    public ChangeCardEventProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // A tag is the field number shifted left by three, combined with the wire type; for
            // example 8 is field 1 as a varint and 48 is field 6. readTag returns 0 at the end of
            // the input.
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 8) {
                int value = input.readInt32();
                // Values other than 1 or 2 are dropped, leaving the previous value in place.
                if (value == 1 || value == 2) {
                    this.action = value;
                }
            } else if (tag == 16) {
                this.type = input.readInt32();
            } else if (tag == 24) {
                this.cardId = input.readInt32();
            } else if (tag == 32) {
                int value = input.readInt32();
                if (value == 1 || value == 2) {
                    this.location = value;
                }
            } else if (tag == 40) {
                int value = input.readInt32();
                if (value == 1 || value == 2) {
                    this.position = value;
                }
            } else if (tag == 48) {
                this.index = input.readInt32();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static ChangeCardEventProto parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Malformed bytes raise InvalidProtocolBufferNanoException instead of yielding a partial
        // message.
        return MessageNano.mergeFrom(new ChangeCardEventProto(), data);
    }

    public static ChangeCardEventProto parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new ChangeCardEventProto().mergeFrom(input);
    }
}
