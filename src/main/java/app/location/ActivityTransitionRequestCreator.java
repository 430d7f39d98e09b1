/*
 * Rebuilds an ActivityTransitionRequest from a Parcel. read scans the object's fields up to its
 * end position and fills a typed ActivityTransition list (field 1), a string (field 2), a
 * ClientIdentity list (field 3) and a second string (field 4). It passes them to the constructor
 * in that order.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;

import java.util.ArrayList;

import parcel.ParcelReader;

public final class ActivityTransitionRequestCreator implements Parcelable.Creator {

	private static ActivityTransitionRequest read(Parcel parcel) {
		int end = ParcelReader.validateObjectHeader(parcel);
		ArrayList<ActivityTransition> arrayList = null;
		String str = null;
		ArrayList<ClientIdentity> arrayList2 = null;
		String str2 = null;
		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// Only the low 16 bits of the header pick the case, and ids outside 1 to 4 are
			// skipped, so extra fields from a writer do not stop the read.
			switch ((char) header) {
				case 1:
					arrayList = ParcelReader.createTypedList(parcel, header, ActivityTransition.CREATOR);
					break;
				case 2:
					str = ParcelReader.createString(parcel, header);
					break;
				case 3:
					arrayList2 = ParcelReader.createTypedList(parcel, header, ClientIdentity.CREATOR);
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
		// Any field not present in the parcel stays null.
		return new ActivityTransitionRequest(arrayList, str, arrayList2, str2);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ActivityTransitionRequest[size];
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return read(parcel);
	}
}
