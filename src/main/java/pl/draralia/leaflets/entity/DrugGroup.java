/*
 * Parcelable drug group whose identity is its numeric id alone: equals and hashCode ignore every
 * other field. Two groups with the same id but different names therefore collapse into one entry
 * in sets and maps. writeToParcel and the Parcel constructor must keep the same field order, which
 * is id, name, kind, inn, company, special, withKind. The booleans travel as one byte each and are
 * read back as true for any nonzero byte.
 */
package pl.draralia.leaflets.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DrugGroup implements Parcelable {
    public int id;


    public String company;
    public String inn;

    public String name;
    public String kind;
    public boolean special = false;
    public boolean withKind = false;

    public DrugGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DrugGroup that = (DrugGroup) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares only id.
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

        dest.writeString(this.kind);

        dest.writeString(this.inn);
        dest.writeString(this.company);

        dest.writeByte((byte) (this.special ? 1 : 0));
        dest.writeByte((byte) (this.withKind ? 1 : 0));


    }

    public DrugGroup(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();

        this.kind = in.readString();

        this.inn = in.readString();
        this.company = in.readString();

        this.special = in.readByte() != 0;
        this.withKind = in.readByte() != 0;
    }

    public static final Parcelable.Creator<DrugGroup> CREATOR = new Parcelable.Creator<DrugGroup>() {
        @Override
        public DrugGroup createFromParcel(Parcel source) {
            return new DrugGroup(source);
        }

        @Override
        public DrugGroup[] newArray(int size) {
            return new DrugGroup[size];
        }
    };

    /**
     * Gives name with kind in parentheses, for example name "A" and kind "B" give "A (B)". A null
     * kind prints as "null".
     */
    public String getNameWithKind() {
        return String.format("%s (%s)", this.name, this.kind);
    }

}
