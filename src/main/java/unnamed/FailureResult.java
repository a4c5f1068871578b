/*
 * A Result for failure whose output is always Data.EMPTY, set by the only constructor. equals
 * compares two instances by that output, and hashCode mixes it with the class name.
 */
package unnamed;

public final class FailureResult extends Result {
    public final Data outputData;

    public FailureResult() {
        Data data = Data.EMPTY;
        this.outputData = data;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || FailureResult.class != obj.getClass()) {
            return false;
        }
        return this.outputData.equals(((FailureResult) obj).outputData);
    }

    @Override
    public final int hashCode() {
        // Multiplies the class name's hash by 31 and adds the data hash, so equal instances, which
        // share both inputs, hash alike.
        return this.outputData.hashCode() + (FailureResult.class.getName().hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Failure {mOutputData=" + this.outputData + "}";
    }
}
