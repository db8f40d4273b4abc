/*
 * Holds one contact entry (id, name, number, contactPin string and favorite flag) and lets it
 * cross Android component or process boundaries as a Parcelable. writeToParcel and the Parcel
 * constructor used by CREATOR must handle the fields in the same order. Equality depends on the
 * number alone. getLoveString flattens the three strings into one '#'-delimited record, and
 * getPinyinConv is a static helper that passes a name to PinyinConv.
 */
package com.pelvivel.xtlibrary.twproject.bt.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.tw.john.PinyinConv;

/**
 * Description :  bt contact
 */

public class TWContact implements Parcelable {


    protected int id;

    protected String contactName;

    protected String contactNumber;

    protected String contactPin;

    protected boolean favorite;

    public TWContact() {
    }

    public TWContact(String contactName, String contactNumber) {
        this.contactName = contactName;
        this.contactNumber = contactNumber;
    }

    public TWContact(String contactName, String contactNumber, String contactPin) {
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.contactPin = contactPin;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them: id, name, number,
     * contactPin, then a byte where any nonzero value means favorite. Reordering either side would
     * shift every later field.
     */
    protected TWContact(Parcel in) {
        id = in.readInt();
        contactName = in.readString();
        contactNumber = in.readString();
        contactPin = in.readString();
        favorite = in.readByte() != 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Two contacts are equal when their numbers match, whatever their names or ids. A null
        // number on this side throws NullPointerException, which the catch turns into false.
        try {
            if(obj instanceof TWContact){
                TWContact twContact = (TWContact) obj;
                return contactNumber.equals(twContact.contactNumber);
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(contactName);
        dest.writeString(contactNumber);
        dest.writeString(contactPin);
        dest.writeByte((byte) (favorite ? 1 : 0));
    }

    public static final Creator<TWContact> CREATOR = new Creator<TWContact>() {
        @Override
        public TWContact createFromParcel(Parcel in) {
            return new TWContact(in);
        }

        @Override
        public TWContact[] newArray(int size) {
            return new TWContact[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getContactPin() {
        return contactPin;
    }

    public void setContactPin(String contactPin) {
        this.contactPin = contactPin;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Each field is followed by '#', so name "A", number "1" and contactPin "a" give "A#1#a#". A
     * null field appears as the text "null".
     */
    public String getLoveString() {
        return contactName + "#" + contactNumber + "#" + contactPin + "#";
    }

    public static String getPinyinConv(String contactName){
        return PinyinConv.cn2py(contactName);
    }
}
