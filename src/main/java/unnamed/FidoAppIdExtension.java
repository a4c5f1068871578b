/*
 * Parcelable value that wraps a single appId string. Equality and hashing use only appId. Writing
 * emits an object header, then appId as field 2, then closes the header.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class FidoAppIdExtension extends AbstractParcelable {
	public static final Parcelable.Creator<FidoAppIdExtension> CREATOR = new SafeParcelCreator((byte) 6);
	public final String appId;

	public FidoAppIdExtension(String appId) {
		// The null check in the constructor means appId is never null afterwards, so equals can
		// dereference it without a guard.
		BiometricParams.checkNotNull(appId);
		this.appId = appId;
	}

	@Override
	public final boolean equals(Object other) {
		if (!(other instanceof FidoAppIdExtension)) return false;
		var ext = (FidoAppIdExtension) other;
		return appId.equals(ext.appId);
	}

	@Override
	public final int hashCode() {
		return Arrays.hashCode(new Object[]{appId});
	}


	@Override
	public final String toString() {
		return Strings.concat(new StringBuilder("FidoAppIdExtension{appid='"), appId, "'}");
	}


	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		// The position returned here is handed to finishObjectHeader, so every field write must
		// sit between these two calls.
		int position = BiometricParams.beginObjectHeader(parcel, 20293);
		BiometricParams.writeString(parcel, 2, appId);
		BiometricParams.finishObjectHeader(parcel, position);
	}
}
