/*
 * Price entry that can be sorted, cloned, serialized and passed through a Parcel. Ordering and
 * hash use only the numeric value, while equality also compares label, text, dName and xDescr, but
 * not valueOryginal.
 */
package com.weldanor.utils.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

public class Price implements Serializable, Comparable, Cloneable, Parcelable{
    public static final Locale locale = new Locale("pl", "PL");
    public String priceLabel;
    public String priceText;
    public double value;
    public String valueOryginal;
    public String dName;
    public String xDescr;

    static {
        NumberFormat.getInstance(locale);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            // Object.clone copies the fields shallowly; the Strings are immutable, so the copy
            // shares them.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int compareTo(Object o) {
        // Any non-Price argument throws ClassCastException; Double.compare puts NaN above every
        // number.
        Price p2 = (Price)o;
        return Double.compare(value, p2.value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Price price = (Price) o;

        // Double.compare makes NaN equal NaN, matching the bit-based hash below.
        if (Double.compare(price.value, value) != 0) return false;
        if (dName != null ? !dName.equals(price.dName) : price.dName != null) return false;
        if (priceLabel != null ? !priceLabel.equals(price.priceLabel) : price.priceLabel != null) return false;
        if (priceText != null ? !priceText.equals(price.priceText) : price.priceText != null) return false;
        return xDescr != null ? xDescr.equals(price.xDescr) : price.xDescr == null;
    }

    @Override
    public int hashCode() {
        long temp;
        temp = Double.doubleToLongBits(value);
        // Folds the 64 value bits into 32 as Double.hashCode does; equal prices share a value and
        // therefore a hash.
        return (int) (temp ^ (temp >>> 32));
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one order requires
     * changing the other.
     */
    public Price(Parcel in){
        priceLabel = in.readString();
        priceText = in.readString();
        value = in.readDouble();
        valueOryginal = in.readString();
        dName = in.readString();
        xDescr = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(priceLabel);
        parcel.writeString(priceText);
        parcel.writeDouble(value);
        parcel.writeString(valueOryginal);
        parcel.writeString(dName);
        parcel.writeString(xDescr);
    }
    /**
     * Parcelable needs this static CREATOR to rebuild prices and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel parcel) {
            return new Price(parcel);
        }

        @Override
        public Price[] newArray(int i) {
            return new Price[i];
        }
    };
}
