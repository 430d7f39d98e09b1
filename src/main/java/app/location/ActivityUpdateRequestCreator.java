/*
 * Rebuilds a zzbq from a Parcel by scanning the object's tagged fields: field 1 is a string list,
 * field 2 a PendingIntent and field 3 a string. The constructor receives them in the order list,
 * intent, string.
 */
package app.location;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.zzbq;

import java.util.ArrayList;

import parcel.ParcelReader;

public final class ActivityUpdateRequestCreator implements Parcelable.Creator {

	private static zzbq read(Parcel parcel) {
		int end = ParcelReader.validateObjectHeader(parcel);
		PendingIntent pendingIntent = null;
		ArrayList<String> arrayList = null;
		// When the parcel lacks field 3 it stays an empty string rather than null, unlike the list
		// and the intent.
		String str = "";
		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			switch ((char) header) {
				case 1:
					arrayList = ParcelReader.createStringList(parcel, header);
					break;
				case 2:
					pendingIntent = ParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
					break;
				case 3:
					str = ParcelReader.createString(parcel, header);
					break;
				default:
					ParcelReader.skipUnknownField(parcel, header);
					break;
			}
		}
		ParcelReader.ensureAtEnd(parcel, end);
		return new zzbq(arrayList, pendingIntent, str);
	}

	@Override
	public final Object[] newArray(int size) {
		return new zzbq[size];
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return read(parcel);
	}
}
