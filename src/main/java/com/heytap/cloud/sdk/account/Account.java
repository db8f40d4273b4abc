/*
 * Holds a parcelable account made of a name, a type and a token, where identity comes from name
 * and type only. toString hides most of the name and the token. The parcel constructor and
 * writeToParcel use the same field order, name then type then token, and the two must stay in
 * step.
 */
package com.heytap.cloud.sdk.account;

import android.os.Parcel;
import android.os.Parcelable;

import j2.HashCodeCombiner;

public class Account implements Parcelable {

    public static final Parcelable.Creator<Account> CREATOR = new Creator<Account>() {
        @Override // android.os.Parcelable.Creator
        public final Account createFromParcel(Parcel parcel) {
            return new Account(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final Account[] newArray(int size) {
            return new Account[size];
        }
    };

    public final String name;
    public final String token;
    public final String type;

    public Account(Parcel parcel) {
        this.name = parcel.readString();
        this.type = parcel.readString();
        this.token = parcel.readString();
    }

    /**
     * Keeps at most two characters at each end and puts *** between them: abcdef becomes ab***ef,
     * abc becomes a***c, ab becomes a***b, a becomes a***, an empty string stays empty and null
     * stays null.
     */
    public static String maskValue(String value) {
        if (value == null) {
            return null;
        }
        int length = value.length();
        if (length > 3) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(value.charAt(0));
            sb2.append(value.charAt(1));
            sb2.append("***");
            sb2.append(value.charAt(length - 2));
            sb2.append(value.charAt(length - 1));
            return sb2.toString();
        } else if (length == 2 || length == 3) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(value.charAt(0));
            sb3.append("***");
            sb3.append(value.charAt(length - 1));
            return sb3.toString();
        } else if (length == 1) {
            return value + "***";
        } else {
            return "";
        }
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Account)) {
            return false;
        }
        Account account = (Account) obj;
        if (!this.name.equals(account.name) || !this.type.equals(account.type)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Like equals, this uses only name and type, so equal accounts give equal hashes; a null
        // type throws NullPointerException.
        return this.type.hashCode() + HashCodeCombiner.combine(527, 31, this.name);
    }

    @Override // java.lang.Object
    public final String toString() {
        // The type is printed in full, while name and token go through maskValue.
        StringBuilder sb2 = new StringBuilder("Account {name=");
        sb2.append(maskValue(this.name));
        sb2.append(", type=");
        sb2.append(this.type);
        sb2.append(", token=");
        sb2.append(maskValue(this.token));
        sb2.append("}");
        return sb2.toString();
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        parcel.writeString(this.type);
        parcel.writeString(this.token);
    }
}
