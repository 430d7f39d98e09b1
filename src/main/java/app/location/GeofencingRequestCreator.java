/*
 * Rebuilds a GeofencingRequest from a Parcel by scanning its tagged fields: field 1 is a zzbe
 * list, field 2 an int, and fields 3 and 4 are strings.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.location.zzbe;
import com.google.android.gms.location.GeofencingRequest;

import java.util.ArrayList;

import parcel.ParcelReader;

public final class GeofencingRequestCreator implements Parcelable.Creator {

	private static GeofencingRequest read(Parcel parcel) {
		int end = ParcelReader.validateObjectHeader(parcel);
		// Defaults when a field is absent: the list and field 4 stay null, the int stays 0, and
		// field 3 is an empty string.
		String str = "";
		String str2 = null;
		int value = 0;
		ArrayList<zzbe> arrayList = null;
		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			switch ((char) header) {
				case 1:
					arrayList = ParcelReader.createTypedList(parcel, header, zzbe.CREATOR);
					break;
				case 2:
					value = ParcelReader.readInt(parcel, header);
					break;
				case 3:
					str = ParcelReader.createString(parcel, header);
					break;
				case 4:
					str2 = ParcelReader.createString(parcel, header);
					break;
				default:
					ParcelReader.skipUnknownField(parcel, header);
					break;
			}
		}
		ParcelReader.ensureAtEnd(parcel, end);
		// The constructor takes the values in field id order, 1 to 4.
		return new GeofencingRequest(arrayList, value, str, str2);
	}

	@Override
	public final Object[] newArray(int size) {
		return new GeofencingRequest[size];
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return read(parcel);
	}
}
