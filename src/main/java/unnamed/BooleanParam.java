/*
 * Wraps one boolean as a TypeKey that equals, sorts, hashes and prints by a fixed type id plus its
 * value. compareTo orders keys of different kinds by type id first, so booleans only compare among
 * themselves, and there false sorts before true.
 */
package unnamed;

import java.util.Arrays;

public final class BooleanParam extends TypeKey {
    public final boolean value;

    public BooleanParam(boolean z) {
        this.value = z;
    }

    @Override
    public final int getTypeId() {
        // The id comes from the fixed tag byte -32 through TypeKey.typeId, the same call that
        // compareTo and hashCode make.
        return TypeKey.typeId((byte) -32);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || BooleanParam.class != obj.getClass()) {
            return false;
        }
        return this.value == ((BooleanParam) obj).value;
    }

    @Override
    public final int compareTo(Object obj) {
        TypeKey typeKey = (TypeKey) obj;
        int typeId = typeKey.getTypeId();
        int ownTypeId = TypeKey.typeId((byte) -32);
        if (ownTypeId != typeId) {
            // Keys of different kinds order by the difference of their ids, so the cast below is
            // only reached when the ids match.
            return ownTypeId - typeKey.getTypeId();
        }
        BooleanParam other = (BooleanParam) typeKey;
        // Maps false to 20 and true to 21, so false against true gives 20 - 21 = -1, and equal
        // values give 0.
        return (this.value ? 21 : 20) - (other.value ? 21 : 20);
    }

    @Override
    public final int hashCode() {
        int typeId;
        typeId = TypeKey.typeId((byte) -32);
        // Hashes the type id together with the value. Instances that are equal share both inputs
        // and therefore the same hash.
        return Arrays.hashCode(new Object[]{Integer.valueOf(typeId), Boolean.valueOf(this.value)});
    }

    @Override
    public final String toString() {
        boolean z;
        z = this.value;
        return Boolean.toString(z);
    }
}
