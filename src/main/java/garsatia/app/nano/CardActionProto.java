/*
 * Encodes and decodes one card action as a nano protobuf message: four int32 fields numbered 1 to
 * 4 and a repeated key/value message numbered 5. writeTo and computeSerializedSize skip each field
 * at its default and must stay in step, since a nested message's length prefix comes from the
 * computed size. mergeFrom reads tags until the input ends; a repeated scalar's last value wins,
 * param entries are appended, and unknown tags go to parseUnknownField, whose false return ends
 * the read.
 */
package garsatia.app.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/** One card action as the card SDK sends it to the card service. */
public final class CardActionProto extends MessageNano {
    public int action;
    public int cardId;
    public int cardType;
    public int hostId;
    public ParamEntry[] param;

    /** One key and value of the action's params. */
    public static final class ParamEntry extends MessageNano {
        /**
         * One zero-length array serves every empty param, since it can't change; volatile makes
         * the reference set under the lock visible to other threads.
         */
        private static volatile ParamEntry[] _emptyArray;
        public String key;
        public String value;

        public static ParamEntry[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new ParamEntry[0];
                    }
                }
            }
            return _emptyArray;
        }

        public ParamEntry() {
            key = "";
            value = "";
            // -1 marks the cached size as unknown until it is computed.
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!key.isEmpty()) output.writeString(1, key);
            if (value != null && !value.isEmpty()) output.writeString(2, value);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!key.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(1, key);
            if (value != null && !value.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(2, value);
            return size;
        }

        @Override
        public ParamEntry mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag is field number * 8 + wire type; 0 means the input has ended.
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    key = input.readString();
                } else if (tag == 18) {
                    value = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

    public CardActionProto() {
        action = 0;
        cardId = 0;
        cardType = 0;
        hostId = 0;
        param = ParamEntry.emptyArray();
        cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // A negative int32 is sign-extended to a 10-byte varint, so action = -1 costs 11 bytes
        // with its tag.
        if (action != 0) output.writeInt32(1, action);
        if (cardId != 0) output.writeInt32(2, cardId);
        if (cardType != 0) output.writeInt32(3, cardType);
        if (hostId != 0) output.writeInt32(4, hostId);
        // Null slots are skipped, so a param array with gaps still encodes.
        for (ParamEntry entry : param) {
            if (entry != null) output.writeMessage(5, entry);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (action != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, action);
        if (cardId != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, cardId);
        if (cardType != 0) size += CodedOutputByteBufferNano.computeInt32Size(3, cardType);
        if (hostId != 0) size += CodedOutputByteBufferNano.computeInt32Size(4, hostId);
        for (ParamEntry entry : param) {
            if (entry != null) size += CodedOutputByteBufferNano.computeMessageSize(5, entry);
        }
        return size;
    }

    @Override
    public CardActionProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    action = input.readInt32();
                    break;
                case 16:
                    cardId = input.readInt32();
                    break;
                case 24:
                    cardType = input.readInt32();
                    break;
                case 32:
                    hostId = input.readInt32();
                    break;
                case 42: {
                    // 42 is field 5, length-delimited. The count covers the tag-42 entries that
                    // follow in a row, and the input returns to the first, whose tag was already
                    // read. With 1 entry held and 3 in the run, the new 4-slot array keeps the old
                    // one and reads three.
                    int count = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                    ParamEntry[] entries = new ParamEntry[param.length + count];
                    System.arraycopy(param, 0, entries, 0, param.length);
                    for (int i = param.length; i < entries.length; i++) {
                        entries[i] = new ParamEntry();
                        input.readMessage(entries[i]);
                        // Each later entry's tag is consumed here; the tag after the last is left
                        // for the next readTag of the loop.
                        if (i < entries.length - 1) input.readTag();
                    }
                    param = entries;
                    break;
                }
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) return this;
            }
        }
    }
}
