/*
 * Serialises and parses the card config list in protobuf nano wire format by hand. The list
 * message holds repeated entries in field 1 and a status in field 2. Each entry maps field numbers
 * to members through getString/setString and getInt/setInt, and the two field-number arrays drive
 * writing, sizing and parsing alike. Zero numbers, false booleans and empty strings are left off
 * the wire and come back as defaults. writeTo and computeSerializedSize must walk the same fields
 * under the same conditions, or a nested entry's length prefix would disagree with its bytes.
 */
package garsatia.content.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The card configs the card service publishes to an entrance: the list and the status of the
 * delivery (2 marks a partial list).
 */
public final class CardConfigInfoListProto extends MessageNano {
    /**
     * Starts empty rather than null, so writeTo and computeSerializedSize loop without a check.
     * mergeFrom appends, so merging twice accumulates entries.
     */
    public CardConfigInfoProto[] list = new CardConfigInfoProto[0];
    /**
     * Left off the wire when 0, so a reader cannot tell 0 from absent.
     */
    public int cardConfigResultStatus;

    /** One card config. Strings are fields 2-5, 7, 10-12, 16, 20, 21, 24, 25; the rest are numbers. */
    public static final class CardConfigInfoProto extends MessageNano {
        /**
         * These arrays are the only source of field numbers for writeTo, computeSerializedSize and
         * mergeFrom. A new field needs its number here and a case in the matching getter and
         * setter.
         */
        private static final int[] STRING_FIELDS = {2, 3, 4, 5, 7, 10, 11, 12, 16, 20, 21, 24, 25};
        private static final int[] INT_FIELDS = {1, 6, 8, 9, 13, 14, 15, 17, 18, 19, 22, 23, 26};
        public int type;
        public String serviceId = "";
        public String packageName = "";
        public String name = "";
        public String desc = "";
        public int size;
        public String componentName = "";
        public int category;
        public int groupId;
        public String groupTitle = "";
        public String groupIcon = "";
        public String preview = "";
        public int orderInGroup;
        public boolean resizable;
        public int operatingIcon;
        public String settingUrl = "";
        public int displayArea;
        public int minWidth;
        public int minHeight;
        public String loadingIcon = "";
        public String loadingBgIcon = "";
        public int reservedFlag;
        public boolean defaultSubscribed;
        public String instantCardUrl = "";
        public String identification = "";
        public boolean supportSuperChannel;

        /**
         * The default branch serves field 25. Every other number in STRING_FIELDS needs its own
         * case, or it would read identification.
         */
        private String getString(int field) {
            switch (field) {
                case 2: return serviceId;
                case 3: return packageName;
                case 4: return name;
                case 5: return desc;
                case 7: return componentName;
                case 10: return groupTitle;
                case 11: return groupIcon;
                case 12: return preview;
                case 16: return settingUrl;
                case 20: return loadingIcon;
                case 21: return loadingBgIcon;
                case 24: return instantCardUrl;
                default: return identification;
            }
        }

        private void setString(int field, String value) {
            switch (field) {
                case 2: serviceId = value; break;
                case 3: packageName = value; break;
                case 4: name = value; break;
                case 5: desc = value; break;
                case 7: componentName = value; break;
                case 10: groupTitle = value; break;
                case 11: groupIcon = value; break;
                case 12: preview = value; break;
                case 16: settingUrl = value; break;
                case 20: loadingIcon = value; break;
                case 21: loadingBgIcon = value; break;
                case 24: instantCardUrl = value; break;
                default: identification = value;
            }
        }

        /**
         * Booleans go out as 1 or 0, so a true flag is written and a false one skipped like any
         * zero.
         */
        private int getInt(int field) {
            switch (field) {
                case 1: return type;
                case 6: return size;
                case 8: return category;
                case 9: return groupId;
                case 13: return orderInGroup;
                case 14: return resizable ? 1 : 0;
                case 15: return operatingIcon;
                case 17: return displayArea;
                case 18: return minWidth;
                case 19: return minHeight;
                case 22: return reservedFlag;
                case 23: return defaultSubscribed ? 1 : 0;
                default: return supportSuperChannel ? 1 : 0;
            }
        }

        private void setInt(int field, int value) {
            switch (field) {
                case 1: type = value; break;
                case 6: size = value; break;
                case 8: category = value; break;
                case 9: groupId = value; break;
                case 13: orderInGroup = value; break;
                // Any nonzero value read back counts as true, for example 2 or -1.
                case 14: resizable = value != 0; break;
                case 15: operatingIcon = value; break;
                case 17: displayArea = value; break;
                case 18: minWidth = value; break;
                case 19: minHeight = value; break;
                case 22: reservedFlag = value; break;
                case 23: defaultSubscribed = value != 0; break;
                default: supportSuperChannel = value != 0;
            }
        }

        public CardConfigInfoProto() {
            // -1 tells MessageNano the size is not computed yet; getSerializedSize fills it in and
            // caches it.
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Numbers are written before strings, so fields are not in ascending order on the
            // wire. Protobuf readers accept any order, and mergeFrom dispatches per tag.
            for (int field : INT_FIELDS) {
                if (getInt(field) != 0) output.writeInt32(field, getInt(field));
            }
            for (int field : STRING_FIELDS) {
                if (!getString(field).isEmpty()) output.writeString(field, getString(field));
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            for (int field : INT_FIELDS) {
                if (getInt(field) != 0) size += CodedOutputByteBufferNano.computeInt32Size(field, getInt(field));
            }
            for (int field : STRING_FIELDS) {
                if (!getString(field).isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(field, getString(field));
            }
            return size;
        }

        @Override
        public CardConfigInfoProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) return this;
                int field = WireFormatNano.getTagFieldNumber(tag);
                // The low three bits are the wire type: 0 is varint, 2 is length-delimited. Tag 18
                // is field 2, wire type 2, and sets serviceId; tag 8 is field 1, varint, and sets
                // type.
                int wireType = tag & 7;
                if (wireType == 0 && contains(INT_FIELDS, field)) {
                    setInt(field, input.readInt32());
                } else if (wireType == 2 && contains(STRING_FIELDS, field)) {
                    setString(field, input.readString());
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        /**
         * A linear scan over at most 13 numbers for each tag.
         */
        private static boolean contains(int[] fields, int field) {
            for (int f : fields) {
                if (f == field) return true;
            }
            return false;
        }
    }

    public CardConfigInfoListProto() {
        cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        for (CardConfigInfoProto info : list) {
            // Null slots are skipped here and in computeSerializedSize alike, so the computed size
            // matches the bytes.
            if (info != null) output.writeMessage(1, info);
        }
        if (cardConfigResultStatus != 0) output.writeInt32(2, cardConfigResultStatus);
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        for (CardConfigInfoProto info : list) {
            if (info != null) size += CodedOutputByteBufferNano.computeMessageSize(1, info);
        }
        if (cardConfigResultStatus != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, cardConfigResultStatus);
        return size;
    }

    @Override
    public CardConfigInfoListProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // A tag is field * 8 + wire type: 10 is field 1, length-delimited, and 16 is field 2,
            // varint.
            switch (tag) {
                case 0:
                    return this;
                case 10: {
                    // Each entry grows the array by one and copies it, so n entries cost about
                    // n*n/2 element copies.
                    CardConfigInfoProto[] grown = new CardConfigInfoProto[list.length + 1];
                    System.arraycopy(list, 0, grown, 0, list.length);
                    grown[list.length] = new CardConfigInfoProto();
                    // readMessage reads the length prefix and parses the entry within it.
                    input.readMessage(grown[list.length]);
                    list = grown;
                    break;
                }
                case 16:
                    cardConfigResultStatus = input.readInt32();
                    break;
                default:
                    // Unknown fields are skipped; an end-group tag stops parsing and returns what
                    // was read so far.
                    if (!WireFormatNano.parseUnknownField(input, tag)) return this;
            }
        }
    }
}
