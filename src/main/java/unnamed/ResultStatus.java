/*
 * A Parcelable carrying a version code, a status code and a Bundle, written inside one object
 * header. Fields 1 and 2 are 4-byte ints, each preceded by a field header. Field 3 is the bundle,
 * and the header is closed with the position that beginObjectHeader returned.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ResultStatus extends AbstractParcelable {
    /**
     * Android requires this static CREATOR to rebuild instances from a parcel; here it is a
     * ResultStatusCreator tagged 24.
     */
    public static final Parcelable.Creator<ResultStatus> CREATOR = new ResultStatusCreator((byte) 24);
    public final int statusCode;
    public final int versionCode;
    public final Bundle data;

    public ResultStatus(int versionCode, int statusCode, Bundle bundle) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        this.data = bundle;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int beginObjectHeader = BiometricParams.beginObjectHeader(parcel, 20293);
        // The 4 declares the int's size in bytes, and field numbers 1 to 3 identify each value in
        // the stream.
        BiometricParams.writeFieldHeader(parcel, 1, 4);
        parcel.writeInt(this.versionCode);
        BiometricParams.writeFieldHeader(parcel, 2, 4);
        parcel.writeInt(this.statusCode);
        BiometricParams.writeBundle(parcel, 3, this.data);
        BiometricParams.finishObjectHeader(parcel, beginObjectHeader);
    }
}
