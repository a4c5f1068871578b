package unnamed;

/** Stand-in for FirebaseApp: this build ships no Firebase configuration, so none is initialized. */
public final class FirebaseAppInfo {
    public static FirebaseAppInfo getDefault() {
        throw new IllegalStateException("Default FirebaseApp is not initialized");
    }
}
