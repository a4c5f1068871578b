package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableItem extends AbstractParcelable {
    public static final Parcelable.Creator<ParcelableItem> CREATOR = new ParcelableCreator((byte) 13);
    public final ParcelablePayload item;

    public ParcelableItem(ParcelablePayload payload) {
        // Throws NullPointerException here if payload is null, so item is never null.
        payload.getClass();
        this.item = payload;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.getClass();
        // finishHeader takes the position beginHeader returned, so the two calls must bracket
        // every field write.
        int headerStart = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeParcelable(parcel, 1, this.item, i);
        ParcelWriter.finishHeader(parcel, headerStart);
    }
}
