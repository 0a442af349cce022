package pl.draralia.leaflets.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One indication (table xp) of a drug version: its id, the short name shown on the version row and
 * the description shown in the indication dialog.
 */
public class Indication implements Parcelable {
    public int id;
    public String name;
    public String descr;

    public Indication(int id, String name, String descr) {
        this.id = id;
        this.name = name;
        this.descr = descr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Indication(Parcel).
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.descr);
    }

    public Indication(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.descr = in.readString();
    }

    public static final Parcelable.Creator<Indication> CREATOR = new Parcelable.Creator<Indication>() {
        @Override
        public Indication createFromParcel(Parcel source) {
            return new Indication(source);
        }

        @Override
        public Indication[] newArray(int size) {
            return new Indication[size];
        }
    };
}
