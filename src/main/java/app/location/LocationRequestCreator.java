/*
 * Rebuilds a zzs from a Parcel: field 1 is a boolean, fields 2 and 4 are longs, field 3 a float
 * and field 5 an int, passed to the constructor in id order.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.zzs;

import parcel.ParcelReader;

public final class LocationRequestCreator implements Parcelable.Creator {

	private static zzs read(Parcel parcel) {
		int end = ParcelReader.validateObjectHeader(parcel);
		// Defaults for absent fields: the boolean is true, field 2 is 50, field 3 is 0, field 4 is
		// Long.MAX_VALUE and field 5 is Integer.MAX_VALUE. A parcel holding only field 1 as false
		// gives zzs(false, 50, 0, Long.MAX_VALUE, Integer.MAX_VALUE).
		long firstLong = 50;
		long secondLong = Long.MAX_VALUE;
		boolean flag = true;
		float floatValue = 0.0f;
		int intValue = Integer.MAX_VALUE;
		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			switch ((char) header) {
				case 1:
					flag = ParcelReader.readBoolean(parcel, header);
					break;
				case 2:
					firstLong = ParcelReader.readLong(parcel, header);
					break;
				case 3:
					floatValue = ParcelReader.readFloat(parcel, header);
					break;
				case 4:
					secondLong = ParcelReader.readLong(parcel, header);
					break;
				case 5:
					intValue = ParcelReader.readInt(parcel, header);
					break;
				default:
					ParcelReader.skipUnknownField(parcel, header);
					break;
			}
		}
		ParcelReader.ensureAtEnd(parcel, end);
		return new zzs(flag, firstLong, floatValue, secondLong, intValue);
	}

	@Override
	public final Object[] newArray(int size) {
		return new zzs[size];
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return read(parcel);
	}
}
