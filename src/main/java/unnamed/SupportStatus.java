/*
 * Parcelable pairing a SupportLevel, parsed from a string, with an optional detail string.
 * Equality and hashing use both fields, and writeToParcel writes the level's string value and the
 * detail as fields 2 and 3 inside a BiometricParams header.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class SupportStatus extends AbstractParcelable {
    public static final Parcelable.Creator<SupportStatus> CREATOR = new SupportCreator((byte) 9);
    public final SupportLevel status;
    public final String detail;

    static {
        new SupportStatus("supported", null);
        new SupportStatus("not-supported", null);
    }

    public SupportStatus(String s, String str) {
        BiometricParams.checkNotNull(s);
        // A SupportParseException from parsing is rethrown as the unchecked
        // IllegalArgumentException, so the constructor declares no checked exception and an
        // unknown status string fails at construction.
        try {
            this.status = SupportLevel.fromString(s);
            this.detail = str;
        } catch (SupportParseException e2) {
            throw new IllegalArgumentException(e2);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof SupportStatus)) {
            return false;
        }
        SupportStatus other = (SupportStatus) obj;
        return ObjectUtils.equal(this.status, other.status) && ObjectUtils.equal(this.detail, other.detail);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.status, this.detail});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value returned by beginHeader must be handed to finishHeader once both fields have
        // been written.
        int header = BiometricParams.beginHeader(parcel, 20293);
        SupportLevel level = this.status;
        BiometricParams.writeString(parcel, 2, level.value);
        BiometricParams.writeString(parcel, 3, this.detail);
        BiometricParams.finishHeader(parcel, header);
    }

}
