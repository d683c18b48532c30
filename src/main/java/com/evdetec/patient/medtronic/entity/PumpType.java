package com.evdetec.patient.medtronic.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A kind of insulin pump user: the type sent as medtronicUserPumpType, its description and its
 * picture, plain and highlighted (for the user's own type). Parcelable, so a list of them can be
 * handed to the type picker in its arguments.
 */
public class PumpType implements Parcelable {

    private int type;
    private String describe;
    private String pic;
    private String highlightPic;

    public PumpType() {
    }

    protected PumpType(Parcel in) {
        type = in.readInt();
        describe = in.readString();
        pic = in.readString();
        highlightPic = in.readString();
    }

    public int getType() {
        return type;
    }

    public String getDescribe() {
        return describe;
    }

    public String getPic() {
        return pic;
    }

    public String getHighlightPic() {
        return highlightPic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(describe);
        dest.writeString(pic);
        dest.writeString(highlightPic);
    }

    public static final Creator<PumpType> CREATOR = new Creator<PumpType>() {
        @Override
        public PumpType createFromParcel(Parcel in) {
            return new PumpType(in);
        }

        @Override
        public PumpType[] newArray(int size) {
            return new PumpType[size];
        }
    };
}
