/*
 * Carries one evaluation result as public fields and moves it across a Parcel. writeToParcel and
 * the Parcel constructor handle the same six values in the same order (name, id, isSelf,
 * treatPlan, insulinPlan, special), so CREATOR can rebuild an equal object; the order the fields
 * are declared in plays no part.
 */
package com.evdetec.patient.sugarmonitoring.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 评估结果
 */

public class Monitor implements Parcelable {
    public int insulinPlan;
    public int treatPlan;
    public String name;
    public int id;
    public int isSelf;
    public String special;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.id);
        dest.writeInt(this.isSelf);
        dest.writeInt(this.treatPlan);
        dest.writeInt(this.insulinPlan);
        dest.writeString(this.special);
    }

    public Monitor() {
    }

    /**
     * Reads must follow the write order exactly; moving one read shifts every later value into the
     * wrong field or type.
     */
    protected Monitor(Parcel in) {
        this.name = in.readString();
        this.id = in.readInt();
        this.isSelf = in.readInt();
        this.treatPlan = in.readInt();
        this.insulinPlan = in.readInt();
        this.special = in.readString();
    }

    public static final Parcelable.Creator<Monitor> CREATOR = new Parcelable.Creator<Monitor>() {
        @Override
        public Monitor createFromParcel(Parcel source) {
            return new Monitor(source);
        }

        @Override
        public Monitor[] newArray(int size) {
            return new Monitor[size];
        }
    };
}
