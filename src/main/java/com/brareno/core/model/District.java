package com.brareno.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An area (district or county) of the server's area lists; handed between screens as a Parcelable.
 */
public class District implements Parcelable {
	private long districtSrl;
	private String districtName;

	public long getDistrictSrl() {
		return districtSrl;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(districtSrl);
		dest.writeString(districtName);
	}

	public static final Creator<District> CREATOR = new Creator<District>() {
		@Override
		public District createFromParcel(Parcel in) {
			District district = new District();
			district.districtSrl = in.readLong();
			district.districtName = in.readString();
			return district;
		}

		@Override
		public District[] newArray(int size) {
			return new District[size];
		}
	};
}
