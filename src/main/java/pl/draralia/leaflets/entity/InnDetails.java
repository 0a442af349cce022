/*
 * Holds four naming strings for an active substance, each defaulting to the empty string. The only
 * constructor reads from a Parcel, so instances come from parcels, such as the one DrugVersion
 * writes. The fields are written and read in a fixed order: name, namePl, nameLatin, synonym. A
 * null field written by a caller is read back as null, not as the empty-string default.
 */
package pl.draralia.leaflets.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class InnDetails implements Parcelable {
    public String name = "";
    public String namePl = "";
    public String nameLatin = "";
    public String synonym = "";

    @Override
    public int describeContents() {
        return this.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.namePl);
        dest.writeString(this.nameLatin);
        dest.writeString(this.synonym);
    }

    public InnDetails(Parcel in) {
        this.name = in.readString();
        this.namePl = in.readString();
        this.nameLatin = in.readString();
        this.synonym = in.readString();
    }

    public static final Parcelable.Creator<InnDetails> CREATOR = new Parcelable.Creator<InnDetails>() {
        @Override
        public InnDetails createFromParcel(Parcel source) {
            return new InnDetails(source);
        }

        @Override
        public InnDetails[] newArray(int size) {
            return new InnDetails[size];
        }
    };
}
