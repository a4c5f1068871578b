/*
 * A Parcelable holding a timestamp and three byte arrays, each wrapped in a ByteArrayWrapper at
 * construction. Equality needs the same timestamp and all three wrappers equal under
 * Delayer.equalsNullSafe. hashCode combines the same four values. writeToParcel emits field 1 as
 * an 8-byte long and fields 2 to 4 as byte arrays inside one object header.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class TokenParcel extends AbstractParcelable {
    public static final Parcelable.Creator<TokenParcel> CREATOR = new TokenParcelCreator((byte) 2);
    public final ByteArrayWrapper first;
    public final ByteArrayWrapper second;
    public final ByteArrayWrapper third;
    public final long timestamp;

    /**
     * Each array is passed to checkNotNull before it is wrapped with its full length. The fields
     * are assigned only after all three wraps have run.
     */
    public TokenParcel(long j, byte[] firstBytes, byte[] secondBytes, byte[] thirdBytes) {
        ByteArrayWrapper firstWrapper;
        ByteArrayWrapper secondWrapper;
        ByteArrayWrapper thirdWrapper;
        BiometricParams.checkNotNull(firstBytes);
        firstWrapper = ByteArrayWrapper.wrap(firstBytes, firstBytes.length);
        BiometricParams.checkNotNull(secondBytes);
        secondWrapper = ByteArrayWrapper.wrap(secondBytes, secondBytes.length);
        BiometricParams.checkNotNull(thirdBytes);
        thirdWrapper = ByteArrayWrapper.wrap(thirdBytes, thirdBytes.length);
        this.timestamp = j;
        this.first = firstWrapper;
        this.second = secondWrapper;
        this.third = thirdWrapper;
    }

    @Override
    public final boolean equals(Object obj) {
        // The instanceof test also rejects null. Because the class is final, it accepts only
        // TokenParcel itself.
        if (!(obj instanceof TokenParcel)) {
            return false;
        }
        TokenParcel other = (TokenParcel) obj;
        return this.timestamp == other.timestamp && Delayer.equalsNullSafe(this.first, other.first) && Delayer.equalsNullSafe(this.second, other.second) && Delayer.equalsNullSafe(this.third, other.third);
    }

    @Override
    public final int hashCode() {
        Object[] values = new Object[4];
        values[0] = Long.valueOf(this.timestamp);
        ByteArrayWrapper secondWrapper = this.second;
        ByteArrayWrapper thirdWrapper = this.third;
        values[1] = this.first;
        values[2] = secondWrapper;
        values[3] = thirdWrapper;
        // Arrays.hashCode combines the values in the order timestamp, first, second, third,
        // matching the fields that equals compares.
        return Arrays.hashCode(values);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int beginObjectHeader = BiometricParams.beginObjectHeader(parcel, 20293);
        // The 8 declares the long's size in bytes.
        BiometricParams.writeFieldHeader(parcel, 1, 8);
        parcel.writeLong(this.timestamp);
        // toBytes turns each wrapper back into an array, written as fields 2, 3 and 4 in that
        // order.
        BiometricParams.writeByteArray(parcel, 2, this.first.toBytes());
        BiometricParams.writeByteArray(parcel, 3, this.second.toBytes());
        BiometricParams.writeByteArray(parcel, 4, this.third.toBytes());
        BiometricParams.finishObjectHeader(parcel, beginObjectHeader);
    }
}
