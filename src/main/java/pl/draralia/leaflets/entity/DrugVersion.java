/*
 * Parcelable record for one drug version, identified by id and tied to its group through gid. It
 * carries dose, package, prices, descriptions, dosage texts and leaflet content. As in DrugGroup,
 * equals and hashCode use id only. The parcel layout is positional, so writeToParcel and the
 * Parcel constructor must list fields in exactly the same order. Nested objects (the price list,
 * indication and innDetails) are written through their own Parcelable implementations.
 */
package pl.draralia.leaflets.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldanor.utils.db.model.Price;

import java.util.List;

public class DrugVersion implements Parcelable {

    /**
     * Group id; it is written near the end of the parcel, after leaflet, not next to id.
     */
    public int gid;
    public int id;
    public String dose;
    public String box;
    /**
     * Written with writeTypedList and rebuilt with createTypedArrayList from Price.CREATOR, so a
     * null list comes back as null and a list comes back as a new ArrayList.
     */
    public List<Price> pricesList;
    public String priceString;
    public String name;
    public String company;
    public String inn;
    public String kind;
    public String description;

    public String longDosage;

    public String shortDosage;

    public String atcDescr;
    public String leaflet;

    public String groupName;
    public Indication indication;

    /**
     * Null unless set; writeParcelable records null and readParcelable then restores null.
     */
    public InnDetails innDetails  = null;

    public DrugVersion(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DrugVersion that = (DrugVersion) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.dose);
        dest.writeString(this.box);
        dest.writeString(this.kind);
        dest.writeString(this.inn);
        dest.writeString(this.company);
        dest.writeString(this.priceString);
        // Must stay paired with createTypedArrayList at the same position in the Parcel
        // constructor.
        dest.writeTypedList(this.pricesList);
        dest.writeString(this.description);
        dest.writeString(this.atcDescr);
        dest.writeParcelable(this.indication, flags);
        dest.writeString(this.shortDosage);
        dest.writeString(this.longDosage);
        dest.writeString(this.leaflet);
        dest.writeInt(this.gid);
        dest.writeString(this.groupName);
        dest.writeParcelable(this.innDetails, flags);
    }

    public DrugVersion(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.dose = in.readString();
        this.box = in.readString();
        this.kind = in.readString();
        this.inn = in.readString();
        this.company = in.readString();
        this.priceString = in.readString();
        this.pricesList = in.createTypedArrayList(Price.CREATOR);
        this.description = in.readString();
        this.atcDescr = in.readString();
        // The class loader lets the Parcel find Indication's CREATOR when unmarshalling.
        this.indication = in.readParcelable(Indication.class.getClassLoader());
        this.shortDosage = in.readString();
        this.longDosage = in.readString();
        this.leaflet = in.readString();
        this.gid = in.readInt();
        this.groupName = in.readString();
        this.innDetails = in.readParcelable(InnDetails.class.getClassLoader());
    }

    public static final Creator<DrugVersion> CREATOR = new Creator<DrugVersion>() {
        @Override
        public DrugVersion createFromParcel(Parcel source) {
            return new DrugVersion(source);
        }

        @Override
        public DrugVersion[] newArray(int size) {
            return new DrugVersion[size];
        }
    };
}
