/*
 * Rebuilds a zzbx from a Parcel: fields 1 to 4 are read as ints into the constructor's four
 * arguments in id order, each 0 when missing, and other ids are skipped.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.zzbx;

import parcel.ParcelReader;

public final class FourIntCreator implements Parcelable.Creator {

	private static zzbx read(Parcel parcel) {
		int end = ParcelReader.validateObjectHeader(parcel);
		int first = 0;
		int second = 0;
		int third = 0;
		int fourth = 0;
		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// The switch uses only the low 16 bits of header, so a header of 0x00040003 selects
			// field 3.
			switch ((char) header) {
				case 1:
					first = ParcelReader.readInt(parcel, header);
					break;
				case 2:
					second = ParcelReader.readInt(parcel, header);
					break;
				case 3:
					third = ParcelReader.readInt(parcel, header);
					break;
				case 4:
					fourth = ParcelReader.readInt(parcel, header);
					break;
				default:
					ParcelReader.skipUnknownField(parcel, header);
					break;
			}
		}
		ParcelReader.ensureAtEnd(parcel, end);
		return new zzbx(first, second, third, fourth);
	}

	@Override
	public final Object[] newArray(int size) {
		return new zzbx[size];
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return read(parcel);
	}
}
