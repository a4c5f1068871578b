package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * An array value whose depth is one more than its deepest element, capped at 8.
 */
public final class CborArray extends CborValue {
    public final ValueList items;
    public final int depth;

    public CborArray(RegularValueList values) throws IntegerValueException {
        values.getClass();
        this.items = values;
        int i = 0;
        // An empty list leaves i at 0, giving depth 1. With children of depth 2 and 3, depth
        // becomes 4.
        for (int i2 = 0; i2 < this.items.size(); i2++) {
            int b = ((CborValue) this.items.get(i2)).depth();
            if (i < b) {
                i = b;
            }
        }
        int i3 = i + 1;
        this.depth = i3;
        // Rejects nesting past 8 at construction, so no deeper array can exist.
        if (i3 > 8) {
            throw new IntegerValueException("Exceeded cutoff limit for max depth of cbor value");
        }
    }

    @Override // unnamed.CborValue
    public final int depth() {
        return this.depth;
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        // Orders by type code first, then shorter arrays before longer, then element by element. A
        // non-CborValue argument throws ClassCastException.
        CborValue other = (CborValue) obj;
        int otherType = other.typeCode();
        int ownType = CborValue.typeCodeOf((byte) -128);
        if (ownType != otherType) {
            return ownType - other.typeCode();
        }
        ValueList otherItems = ((CborArray) other).items;
        if (this.items.size() != otherItems.size()) {
            return this.items.size() - otherItems.size();
        }
        for (int i = 0; i < this.items.size(); i++) {
            int compareTo = ((CborValue) this.items.get(i)).compareTo((CborValue) otherItems.get(i));
            if (compareTo != 0) {
                return compareTo;
            }
        }
        return 0;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || CborArray.class != obj.getClass()) {
            return false;
        }
        // Compares elements only, while hashCode also mixes in the fixed type code, so equal
        // arrays still hash equally.
        return this.items.equals(((CborArray) obj).items);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Integer.valueOf(CborValue.typeCodeOf((byte) -128)), this.items});
    }

    @Override // java.lang.Object
    public final String toString() {
        if (this.items.isEmpty()) {
            return "[]";
        }
        int size = this.items.size();
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < size; i++) {
            // Indents an element's inner lines by two spaces, so nested arrays print one level
            // deeper.
            arrayList.add(this.items.get(i).toString().replace("\n", "\n  "));
        }
        StringBuilder sb = new StringBuilder("[\n  ");
        Iterator it = arrayList.iterator();
        try {
            if (it.hasNext()) {
                ((Appendable) sb).append(Texts.asCharSequence(it.next()));
                while (it.hasNext()) {
                    ((Appendable) sb).append((CharSequence) ",\n  ");
                    ((Appendable) sb).append(Texts.asCharSequence(it.next()));
                }
            }
            return sb.append("\n]").toString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
