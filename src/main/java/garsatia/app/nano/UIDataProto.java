/*
 * Encodes and decodes one card's UI data as a nano protobuf message of eleven fields: bytes, ints,
 * strings, a bool and a repeated name-to-id entry. clear() puts every field at the default that
 * writeTo leaves out, and the constructor calls it, so a fresh message encodes to nothing.
 * parseFrom builds a fresh message and merges a whole byte array into it, so fields missing from
 * the input keep clear()'s values.
 */
package garsatia.app.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/** The UI data of one card as the card service sends it to the card SDK. */
public final class UIDataProto extends MessageNano {
    public byte[] data;
    public int cardId;
    public int cardType;
    public IdMapsEntry[] idMaps;
    public String name;
    public int version;
    public int themeId;
    public String value;
    public boolean forceChangeCardUI;
    public String layoutName;
    public String extraMsg;

    /** One resource name of the card layout and its view id. */
    public static final class IdMapsEntry extends MessageNano {
        /**
         * One zero-length array serves every empty idMaps; volatile makes the reference set under
         * the lock visible to other threads.
         */
        private static volatile IdMapsEntry[] _emptyArray;
        public String key;
        public int value;

        public static IdMapsEntry[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new IdMapsEntry[0];
                    }
                }
            }
            return _emptyArray;
        }

        public IdMapsEntry() {
            key = "";
            value = 0;
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!key.isEmpty()) output.writeString(1, key);
            // The id is written only when nonzero, so a name mapped to id 0 carries just its key,
            // and parsing it back gives 0 again.
            if (value != 0) output.writeInt32(2, value);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!key.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(1, key);
            if (value != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, value);
            return size;
        }

        @Override
        public IdMapsEntry mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // 10 is field 1, length-delimited (1 * 8 + 2); 16 is field 2 as a varint (2 * 8 +
                // 0); 0 means the input has ended.
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    key = input.readString();
                } else if (tag == 16) {
                    value = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

    public UIDataProto() {
        clear();
    }

    /**
     * Returns this so calls can be chained; cachedSize goes back to -1 so a size computed for the
     * old contents is not used again.
     */
    public UIDataProto clear() {
        // Strings become "" and data the shared empty array, all non-null, because writeTo and
        // computeSerializedSize call isEmpty and length on them.
        data = WireFormatNano.EMPTY_BYTES;
        cardId = 0;
        cardType = 0;
        idMaps = IdMapsEntry.emptyArray();
        name = "";
        version = 0;
        themeId = 0;
        value = "";
        forceChangeCardUI = false;
        layoutName = "";
        extraMsg = "";
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (data.length != 0) output.writeBytes(1, data);
        if (cardId != 0) output.writeInt32(2, cardId);
        if (cardType != 0) output.writeInt32(3, cardType);
        // Entries go out in array order with null slots skipped; duplicate keys are all kept,
        // since nothing here folds them into a map.
        for (IdMapsEntry entry : idMaps) {
            if (entry != null) output.writeMessage(4, entry);
        }
        if (!name.isEmpty()) output.writeString(5, name);
        if (version != 0) output.writeInt32(6, version);
        if (themeId != 0) output.writeInt32(7, themeId);
        if (!value.isEmpty()) output.writeString(8, value);
        // A false flag is the default and is left out; true costs two bytes, one for tag 72 and
        // one for the value.
        if (forceChangeCardUI) output.writeBool(9, true);
        if (!layoutName.isEmpty()) output.writeString(10, layoutName);
        if (!extraMsg.isEmpty()) output.writeString(11, extraMsg);
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (data.length != 0) size += CodedOutputByteBufferNano.computeBytesSize(1, data);
        if (cardId != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, cardId);
        if (cardType != 0) size += CodedOutputByteBufferNano.computeInt32Size(3, cardType);
        for (IdMapsEntry entry : idMaps) {
            if (entry != null) size += CodedOutputByteBufferNano.computeMessageSize(4, entry);
        }
        if (!name.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(5, name);
        if (version != 0) size += CodedOutputByteBufferNano.computeInt32Size(6, version);
        if (themeId != 0) size += CodedOutputByteBufferNano.computeInt32Size(7, themeId);
        if (!value.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(8, value);
        if (forceChangeCardUI) size += CodedOutputByteBufferNano.computeBoolSize(9, true);
        if (!layoutName.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(10, layoutName);
        if (!extraMsg.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(11, extraMsg);
        return size;
    }

    @Override
    public UIDataProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // When a scalar or string tag repeats, the last value read wins; only idMaps
            // accumulates.
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    data = input.readBytes();
                    break;
                case 16:
                    cardId = input.readInt32();
                    break;
                case 24:
                    cardType = input.readInt32();
                    break;
                // 34 is field 4, length-delimited. Each run of consecutive tag-34 entries is
                // appended to idMaps, so two runs split by another field give one array in input
                // order, e.g. 2 entries then 3 make 5.
                case 34: {
                    int count = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                    IdMapsEntry[] entries = new IdMapsEntry[idMaps.length + count];
                    System.arraycopy(idMaps, 0, entries, 0, idMaps.length);
                    for (int i = idMaps.length; i < entries.length; i++) {
                        entries[i] = new IdMapsEntry();
                        input.readMessage(entries[i]);
                        // The tag ahead of each later entry of the run is consumed here; the one
                        // after the last is read by the loop's next readTag.
                        if (i < entries.length - 1) input.readTag();
                    }
                    idMaps = entries;
                    break;
                }
                case 42:
                    name = input.readString();
                    break;
                case 48:
                    version = input.readInt32();
                    break;
                case 56:
                    themeId = input.readInt32();
                    break;
                case 66:
                    value = input.readString();
                    break;
                case 72:
                    // 72 is field 9 as a varint; any nonzero value reads as true.
                    forceChangeCardUI = input.readBool();
                    break;
                case 82:
                    layoutName = input.readString();
                    break;
                case 90:
                    extraMsg = input.readString();
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) return this;
            }
        }
    }

    /**
     * The whole array is read, and bytes that are not a valid message, such as a truncated one,
     * raise InvalidProtocolBufferNanoException.
     */
    public static UIDataProto parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new UIDataProto(), data);
    }
}
