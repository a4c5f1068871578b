/*
 * Reads and writes keyed fields in a Parcel. Each field is laid out as a size int, a key int, then
 * its payload. startField back-patches the size of the previously opened field when the next one
 * starts. seekToKey walks fields from readPosition toward endPosition. copy makes a nested
 * instance over the same Parcel that shares the three caches.
 */
package unnamed;

import android.os.Parcel;
import android.util.SparseIntArray;

/** Champs structurés dans un Parcel, chacun précédé de sa taille et de sa clé. */
public final class ParcelStructWriter extends ParcelStructBase {

    public final Parcel parcel;
    public final String prefix;
    public final int endPosition;
    public int readPosition;
    public final int startPosition;

    // Contrôle d'écriture et offsets par clé int (Parcel)
    public int currentField;
    /**
     * Key of the field open for writing, -1 when none; its start offset is stored in offsets.
     */
    public int currentKey;
    public final SparseIntArray offsets;

    // Constructeur simple : utilise ParcelStructWriter(Parcel, int, int, String, i5 × 3)
    public ParcelStructWriter(Parcel parcel) {
        this(
                parcel,
                parcel.dataPosition(),
                parcel.dataSize(),
                "",
                new i5(0),
                new i5(0),
                new i5(0)
        );
    }

    // Constructeur complet : les trois caches sont transmis à ParcelStructBase
    public ParcelStructWriter(
            Parcel parcel,
            int startPosition,
            int endPosition,
            String prefix,
            i5 firstCache,
            i5 secondCache,
            i5 thirdCache
    ) {
        super(firstCache, secondCache, thirdCache);

        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.readPosition = startPosition;
        this.prefix = prefix;
        this.currentField = -1;
        this.currentKey = -1;
        this.offsets = new SparseIntArray();
    }

    @Override
    public final ParcelStructWriter copy() {
        Parcel p = this.parcel;
        int s = p.dataPosition();
        int e = this.readPosition;
        // After seekToKey, readPosition already points past the current field, so the copy spans
        // that field's payload; if nothing was read, it keeps this region's end.
        if (e == this.startPosition) {
            e = this.endPosition;
        }
        String newPrefix = TextUtil.join(new StringBuilder(), this.prefix, "  ");

        return new ParcelStructWriter(
                p,
                s,
                e,
                newPrefix,
                primaryCache,
                secondaryCache,
                tertiaryCache
        );
    }

    @Override
    public final boolean seekToKey(int key) {
        // Avance champ par champ jusqu'à la clé demandée
        while (true) {

            int pos = this.readPosition;

            if (pos >= this.endPosition) {
                return this.currentField == key;
            }

            int keyIndex = this.currentField;

            if (keyIndex == key) {
                return true;
            }

            // Keys compare as decimal strings: with current 2 and wanted 10, "2" sorts after "10",
            // so the search stops with false.
            if (String.valueOf(keyIndex).compareTo(String.valueOf(key)) > 0) {
                return false;
            }

            Parcel p = this.parcel;

            pos = this.readPosition;
            p.setDataPosition(pos);

            int streamSize = p.readInt();
            this.currentField = p.readInt();
            // The size counts from the field's own start, so this lands on the next field's
            // header.
            this.readPosition += streamSize;
        }
    }

    @Override
    public final void startField(int key) {
        int k = this.currentKey;
        SparseIntArray offsets = this.offsets;
        Parcel p = this.parcel;

        int i;
        // Back-patch: a previous field at offset 100 with the position now at 140 gets 40 written
        // at 100, then the position returns to 140.
        if (k >= 0) {
            i = offsets.get(k);
            k = p.dataPosition();
            p.setDataPosition(i);
            p.writeInt(k - i);
            p.setDataPosition(k);
        }

        this.currentKey = key;
        i = p.dataPosition();
        offsets.put(key, i);
        // Placeholder size, overwritten when the next field starts.
        p.writeInt(0);
        p.writeInt(key);
    }
}
