/*
 * Describes whether a package's module is supported, with a map from function names to Boolean
 * values and free extra text, and moves it across processes as a Parcel. writeToParcel writes the
 * map as a count followed by key/value pairs. CREATOR reads that count first to know how many
 * pairs to consume, then reads extraInfo last. Both sides must keep the same order. toString
 * flattens the fields and every map entry into one string.
 */
package com.heytap.cloud.sdk.support;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SupportModule implements Parcelable {
    public String pkgName;
    public String moduleName;
    public boolean support;
    public HashMap functions;
    public String extraInfo;

    public SupportModule() {}

    // Used by CREATOR when restoring from a Parcel
    public SupportModule(int i) {}

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("pkgName:").append(this.pkgName);
        buffer.append("， moduleName:").append(this.moduleName);
        buffer.append("， support:").append(this.support);
        buffer.append("， extraInfo:").append(this.extraInfo);
        // With a null map the string simply ends after extraInfo.
        if (functions != null) {
            Set set = functions.entrySet();
            if (set != null) {
                Iterator it = set.iterator();
                Map.Entry entry = null;
                while(it.hasNext()) {
                    entry = (Map.Entry) it.next();
                    if (entry != null) {
                        // The key is cast to String, so a non-String key in the raw map throws
                        // ClassCastException here.
                        buffer.append("，funtion name: ").append((String) entry.getKey());
                        buffer.append(" funtion value").append(entry.getValue());
                    }
                }
            }
        }
        return buffer.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pkgName);
        dest.writeString(this.moduleName);
        dest.writeByte(this.support ? (byte) 1 : (byte) 0);
        // A null map is replaced in place before writing, so this object is changed and the reader
        // receives an empty map, not null.
        if (functions == null) {
            this.functions = new HashMap();
        }
        // The count comes before the pairs: for {a=true, b=false} the parcel holds 2, "a", true,
        // "b", false, in the map's iteration order.
        dest.writeInt(this.functions.size());
        if (!functions.isEmpty()) {
            Set<Map.Entry<String, Boolean>> set = this.functions.entrySet();
            for (Map.Entry<String, Boolean> entry : set) {
                dest.writeString(entry.getKey());
                // writeValue tags the value's type, which lets readValue restore a Boolean or a
                // null.
                dest.writeValue(entry.getValue());
            }
        }
        dest.writeString(this.extraInfo);
    }

    public static final Creator<SupportModule> CREATOR = new Creator<SupportModule>() {
        @Override
        public final SupportModule createFromParcel(Parcel source) {
            SupportModule moduleInfo = new SupportModule(0);
            moduleInfo.pkgName = source.readString();
            moduleInfo.moduleName = source.readString();
            moduleInfo.support = source.readByte() != 0;
            // The loop consumes exactly this many pairs; if it differs from what was written,
            // extraInfo and any later data are read from the wrong position.
            int size = source.readInt();
            moduleInfo.functions = new HashMap(size);
            for (int index = 0; index < size; index++) {
                String key = source.readString();
                // The Boolean class's loader is passed so readValue can resolve the tagged type.
                Boolean value = (Boolean) source.readValue(Boolean.class.getClassLoader());
                moduleInfo.functions.put(key, value);
            }
            moduleInfo.extraInfo = source.readString();
            return moduleInfo;
        }

        @Override
        public final SupportModule[] newArray(int size) {
            return new SupportModule[size];
        }
    };
}
