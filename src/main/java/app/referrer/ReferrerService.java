/*
 * Binder client for a remote install-referrer service: Proxy marshals a request Bundle into a
 * Parcel, sends transaction 1 and reads an optional Bundle back.
 */
package app.referrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import aidl.BaseProxy;
import aidl.BaseStub;
import aidl.Codecs;

public interface ReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    public abstract class Stub extends BaseStub implements ReferrerService {
        public static final int VERSION = 0;

        public static final class Proxy extends BaseProxy implements ReferrerService {
            @Override
            public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                int marker = Codecs.marker;
                // A leading 1 signals that a Bundle follows; a null bundle argument would throw on
                // the next line.
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
                Parcel reply = Parcel.obtain();
                try {
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply before the
                    // result is read.
                    reply.readException();
                } catch (RuntimeException e) {
                    // The reply is recycled here only on failure; on success it stays open for
                    // reading and is recycled below.
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                Parcelable.Creator<Bundle> creator = Bundle.CREATOR;
                // A leading 0 in the reply means the service returned no Bundle.
                Bundle result = reply.readInt() == 0 ? null : (Bundle) ((Parcelable) creator.createFromParcel(reply));
                reply.recycle();
                return result;
            }

            public Proxy(IBinder iBinder) {
                super(iBinder);
            }
        }
    }
}
