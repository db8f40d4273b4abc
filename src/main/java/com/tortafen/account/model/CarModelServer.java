/*
 * Pairs a car brand name with its list of model names, and can be passed through a Parcel.
 * writeToParcel and the Parcel constructor must read and write the two fields in the same order.
 */
package com.tortafen.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CarModelServer implements Parcelable {

    String carBrandName;
    ArrayList<String> carBrandModel;

    public CarModelServer(String name, ArrayList<String> model){
        this.carBrandName = name;
        this.carBrandModel = model;
    }


    public String getBrandName() {
        return carBrandName;
    }

    public ArrayList<String> getBrandModel() {
        // Returns the stored list itself, so a caller's changes show up in this object.
        return carBrandModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order, name then list, must match the reads in the Parcel constructor.
        dest.writeString(this.carBrandName);
        dest.writeStringList(this.carBrandModel);

    }

    protected CarModelServer(Parcel in) {

        this.carBrandName = in.readString();
        // createStringArrayList returns a new list, or null if a null list was written.
        this.carBrandModel = in.createStringArrayList();

    }

    public static final Parcelable.Creator<CarModelServer> CREATOR = new Parcelable.Creator<CarModelServer>() {
        public CarModelServer createFromParcel(Parcel source) {return new CarModelServer(source);}

        @Override
        public CarModelServer[] newArray(int size) {
            return new CarModelServer[size];
        }
    };

}
