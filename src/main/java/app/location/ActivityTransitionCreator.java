/*
 * Rebuilds an ActivityTransition from a Parcel. read walks the tagged fields of one object,
 * keeping field 1 and field 2 as the two constructor ints, each 0 when absent, and skips ids it
 * does not know.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.ActivityTransition;

import parcel.ParcelReader;

public final class ActivityTransitionCreator implements Parcelable.Creator {

	private static ActivityTransition read(Parcel parcel) {
		int end = ParcelReader.validateObjectHeader(parcel);
		int first = 0;
		int second = 0;
		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// The (char) cast keeps the low 16 bits of the header as the field id, so a header of
			// 0x00040002 selects field 2.
			switch ((char) header) {
				case 1:
					first = ParcelReader.readInt(parcel, header);
					break;
				case 2:
					second = ParcelReader.readInt(parcel, header);
					break;
				default:
					ParcelReader.skipUnknownField(parcel, header);
					break;
			}
		}
		ParcelReader.ensureAtEnd(parcel, end);
		return new ActivityTransition(first, second);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ActivityTransition[size];
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return read(parcel);
	}
}
