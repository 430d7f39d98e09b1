/*
 * Rebuilds a SleepSegmentRequest from a Parcel: field 1 is a list of zzbx, each read through
 * zzbx.CREATOR, and field 2 is an int.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.SleepSegmentRequest;
import com.google.android.gms.location.zzbx;

import java.util.ArrayList;

import parcel.ParcelReader;

public final class SleepSegmentRequestCreator implements Parcelable.Creator {

	private static SleepSegmentRequest read(Parcel parcel) {
		int end = ParcelReader.validateObjectHeader(parcel);
		// Without field 1 the list passed on is null, not empty, and a missing field 2 gives 0.
		ArrayList<zzbx> arrayList = null;
		int value = 0;
		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// Only the low 16 bits of header pick the field id.
			switch ((char) header) {
				case 1:
					arrayList = ParcelReader.createTypedList(parcel, header, zzbx.CREATOR);
					break;
				case 2:
					value = ParcelReader.readInt(parcel, header);
					break;
				default:
					ParcelReader.skipUnknownField(parcel, header);
					break;
			}
		}
		ParcelReader.ensureAtEnd(parcel, end);
		return new SleepSegmentRequest(arrayList, value);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SleepSegmentRequest[size];
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return read(parcel);
	}
}
