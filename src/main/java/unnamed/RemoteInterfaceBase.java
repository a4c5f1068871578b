/*
 * Base for Binder proxies. Subclasses get a request Parcel stamped with the interface descriptor
 * and fill it. transactAndCheck sends it to the remote binder and rethrows any exception the
 * remote side wrote into the reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/** Base d'un proxy Binder : prépare et envoie les transactions vers l'objet distant. */
public abstract class RemoteInterfaceBase implements IInterface {
	public final byte version;
	public final IBinder remote;
	public final String descriptor;

	public RemoteInterfaceBase(IBinder binder, String descriptor, byte version) {
		this.version = version;
		this.remote = binder;
		this.descriptor = descriptor;
	}

	public Parcel obtainRequestParcel() {
		Parcel parcel = Parcel.obtain();
		parcel.writeInterfaceToken(this.descriptor);
		return parcel;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	public void transactAndCheck(Parcel data, int code) {
		try {
			Parcel reply = Parcel.obtain();
			try {
				this.remote.transact(code, data, reply, 0);
				reply.readException();
			} finally {
				// Both parcels are recycled even on failure, so callers must not reuse data
				// afterwards.
				data.recycle();
				reply.recycle();
			}
		} catch (Throwable thrown) {
			// Checked exceptions such as RemoteException escape unwrapped through the generic
			// cast.
			throw rethrowUnchecked(thrown);
		}
	}

	// Relance l'exception telle quelle sans la déclarer
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T)t;
	}
}
