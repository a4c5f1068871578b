package unnamed;

public abstract class UnfinishedWorkConstants {

    /** Log tag. */
    public static final String logTag = LogTags.createTag("UnfinishedWorkListener");

    /** One hour in milliseconds. */
    public static final int intervalMillis = 4000 * 60 * 15;
}
