/*
 * Rebuilds a zzbo from a Parcel: fields 1 and 2 are ints and fields 3 and 4 are longs, passed to
 * the constructor in id order, and unknown ids are skipped.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.zzbo;

import parcel.ParcelReader;

public final class QuadValueCreator implements Parcelable.Creator {

	private static zzbo read(Parcel parcel) {
		int end = ParcelReader.validateObjectHeader(parcel);
		// Absent ints default to 1 and absent longs to -1, so an object with no fields reads as
		// zzbo(1, 1, -1, -1).
		int secondInt = 1;
		long secondLong = -1;
		long firstLong = -1;
		int firstInt = 1;
		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			switch ((char) header) {
				case 1:
					firstInt = ParcelReader.readInt(parcel, header);
					break;
				case 2:
					secondInt = ParcelReader.readInt(parcel, header);
					break;
				case 3:
					firstLong = ParcelReader.readLong(parcel, header);
					break;
				case 4:
					secondLong = ParcelReader.readLong(parcel, header);
					break;
				default:
					ParcelReader.skipUnknownField(parcel, header);
					break;
			}
		}
		ParcelReader.ensureAtEnd(parcel, end);
		return new zzbo(firstInt, secondInt, firstLong, secondLong);
	}

	@Override
	public final Object[] newArray(int size) {
		return new zzbo[size];
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return read(parcel);
	}
}
