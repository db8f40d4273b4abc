// Stand-in for the card service's nano proto of its card configurations (the list the service
// sends the launcher). Fields are numbered in the order the launcher reads them.
package com.oplus.cardservice.valueobject.model.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class CardConfigInfoListProto extends MessageNano {
    public CardConfigInfoProto[] list;

    /** One card configuration. */
    public static final class CardConfigInfoProto extends MessageNano {
        public int groupId;
        public String groupTitle;
        public String groupIcon;
        public int type;
        public String name;
        public String desc;
        public String preview;
        public int size;
        public int orderInGroup;
        public String packageName;
        public String componentName;
        public int category;
        public boolean resizable;
        public int operatingIcon;
        public String settingUrl;
        public int displayArea;
        public int minWidth;
        public int minHeight;
        public String loadingIcon;
        public String loadingBgIcon;
        public int reservedFlag;
        public boolean defaultSubscribed;
        public String serviceId;

        public CardConfigInfoProto() {
            clear();
        }

        public CardConfigInfoProto clear() {
            groupId = 0;
            groupTitle = "";
            groupIcon = "";
            type = 0;
            name = "";
            desc = "";
            preview = "";
            size = 0;
            orderInGroup = 0;
            packageName = "";
            componentName = "";
            category = 0;
            resizable = false;
            operatingIcon = 0;
            settingUrl = "";
            displayArea = 0;
            minWidth = 0;
            minHeight = 0;
            loadingIcon = "";
            loadingBgIcon = "";
            reservedFlag = 0;
            defaultSubscribed = false;
            serviceId = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Every field is written, zeros and empty strings included, whereas code made by the
            // nano protobuf compiler writes only fields that differ from their defaults; a reader
            // decodes the same values, but the bytes are longer.
            output.writeInt32(1, groupId);
            output.writeString(2, groupTitle);
            output.writeString(3, groupIcon);
            output.writeInt32(4, type);
            output.writeString(5, name);
            output.writeString(6, desc);
            output.writeString(7, preview);
            output.writeInt32(8, size);
            output.writeInt32(9, orderInGroup);
            output.writeString(10, packageName);
            output.writeString(11, componentName);
            output.writeInt32(12, category);
            output.writeBool(13, resizable);
            output.writeInt32(14, operatingIcon);
            output.writeString(15, settingUrl);
            output.writeInt32(16, displayArea);
            output.writeInt32(17, minWidth);
            output.writeInt32(18, minHeight);
            output.writeString(19, loadingIcon);
            output.writeString(20, loadingBgIcon);
            output.writeInt32(21, reservedFlag);
            output.writeBool(22, defaultSubscribed);
            output.writeString(23, serviceId);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt32Size(1, groupId);
            size += CodedOutputByteBufferNano.computeStringSize(2, groupTitle);
            size += CodedOutputByteBufferNano.computeStringSize(3, groupIcon);
            size += CodedOutputByteBufferNano.computeInt32Size(4, type);
            size += CodedOutputByteBufferNano.computeStringSize(5, name);
            size += CodedOutputByteBufferNano.computeStringSize(6, desc);
            size += CodedOutputByteBufferNano.computeStringSize(7, preview);
            size += CodedOutputByteBufferNano.computeInt32Size(8, size);
            size += CodedOutputByteBufferNano.computeInt32Size(9, orderInGroup);
            size += CodedOutputByteBufferNano.computeStringSize(10, packageName);
            size += CodedOutputByteBufferNano.computeStringSize(11, componentName);
            size += CodedOutputByteBufferNano.computeInt32Size(12, category);
            size += CodedOutputByteBufferNano.computeBoolSize(13, resizable);
            size += CodedOutputByteBufferNano.computeInt32Size(14, operatingIcon);
            size += CodedOutputByteBufferNano.computeStringSize(15, settingUrl);
            size += CodedOutputByteBufferNano.computeInt32Size(16, displayArea);
            size += CodedOutputByteBufferNano.computeInt32Size(17, minWidth);
            size += CodedOutputByteBufferNano.computeInt32Size(18, minHeight);
            size += CodedOutputByteBufferNano.computeStringSize(19, loadingIcon);
            size += CodedOutputByteBufferNano.computeStringSize(20, loadingBgIcon);
            size += CodedOutputByteBufferNano.computeInt32Size(21, reservedFlag);
            size += CodedOutputByteBufferNano.computeBoolSize(22, defaultSubscribed);
            size += CodedOutputByteBufferNano.computeStringSize(23, serviceId);
            return size;
        }

        @Override
        public CardConfigInfoProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        groupId = input.readInt32();
                        break;
                    case 18:
                        groupTitle = input.readString();
                        break;
                    case 26:
                        groupIcon = input.readString();
                        break;
                    case 32:
                        type = input.readInt32();
                        break;
                    case 42:
                        name = input.readString();
                        break;
                    case 50:
                        desc = input.readString();
                        break;
                    case 58:
                        preview = input.readString();
                        break;
                    case 64:
                        size = input.readInt32();
                        break;
                    case 72:
                        orderInGroup = input.readInt32();
                        break;
                    case 82:
                        packageName = input.readString();
                        break;
                    case 90:
                        componentName = input.readString();
                        break;
                    case 96:
                        category = input.readInt32();
                        break;
                    case 104:
                        resizable = input.readBool();
                        break;
                    case 112:
                        operatingIcon = input.readInt32();
                        break;
                    case 122:
                        settingUrl = input.readString();
                        break;
                    case 128:
                        displayArea = input.readInt32();
                        break;
                    case 136:
                        minWidth = input.readInt32();
                        break;
                    case 144:
                        minHeight = input.readInt32();
                        break;
                    case 154:
                        loadingIcon = input.readString();
                        break;
                    case 162:
                        loadingBgIcon = input.readString();
                        break;
                    case 168:
                        reservedFlag = input.readInt32();
                        break;
                    case 176:
                        defaultSubscribed = input.readBool();
                        break;
                    case 186:
                        serviceId = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }
    }

    public CardConfigInfoListProto() {
        clear();
    }

    public CardConfigInfoListProto clear() {
        list = new CardConfigInfoProto[0];
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (list != null) {
            for (CardConfigInfoProto info : list) {
                if (info != null) {
                    output.writeMessage(1, info);
                }
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (list != null) {
            for (CardConfigInfoProto info : list) {
                if (info != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, info);
                }
            }
        }
        return size;
    }

    @Override
    public CardConfigInfoListProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10: {
                    int count = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    int start = list == null ? 0 : list.length;
                    CardConfigInfoProto[] grown = new CardConfigInfoProto[start + count];
                    if (start != 0) {
                        System.arraycopy(list, 0, grown, 0, start);
                    }
                    for (int i = start; i < grown.length - 1; i++) {
                        grown[i] = new CardConfigInfoProto();
                        input.readMessage(grown[i]);
                        input.readTag();
                    }
                    grown[grown.length - 1] = new CardConfigInfoProto();
                    input.readMessage(grown[grown.length - 1]);
                    list = grown;
                    break;
                }
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}
