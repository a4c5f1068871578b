/*
 * Provider whose get builds a new result on each call, chosen by mode. Mode 0 runs a component
 * builder's factory on a ComponentRequest that ties the builder to its container. Mode 1 opens a
 * PersistentStore for a context and name. Any other mode works out whether Firebase automatic data
 * collection is on by default for one app and returns that as a DataCollectionState.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ProviderFactory implements Provider {
    /**
     * Mode 0: container, then builder. Mode 1: Context, then store name. Other modes:
     * FirebaseAppInfo, then Context.
     */
    public final Object first;
    public final Object second;
    public final byte mode;

    public ProviderFactory(Object first, Object second, byte mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object get() {
        switch (this.mode) {
            case 0:
                ComponentContainer containerImpl = (ComponentContainer)this.first;
                ComponentBuilder componentBuilder = (ComponentBuilder)this.second;
                return componentBuilder.factory.create(new ComponentRequest(componentBuilder, containerImpl));
            case 1:
                Context context = (Context)this.first;
                String str = (String)this.second;
                return new PersistentStore(context, str);
            default:
                FirebaseAppInfo firebaseApp = (FirebaseAppInfo)this.first;
                Context context2 = (Context)this.second;
                String appId = firebaseApp.getPrefsKey();
                ComponentSupplier components = (ComponentSupplier)firebaseApp.container.get(ComponentSupplier.class);

                DataCollectionState managerMetadata = new DataCollectionState();
                // Device-protected storage can be read before the user unlocks the device, so the
                // setting is available early in boot.
                Context targetContext = context2.createDeviceProtectedStorageContext();

                // The file name carries the app's key, so each Firebase app keeps its own setting;
                // mode 0 makes the file private.
                SharedPreferences prefs = targetContext.getSharedPreferences("com.google.firebase.common.prefs:".concat(appId), 0);
                boolean defaultAutodataCollectionEnabled;
                // A value saved in preferences wins; the manifest is consulted only when no value
                // was saved.
                if (prefs.contains("firebase_data_collection_default_enabled")) {
                    defaultAutodataCollectionEnabled = prefs.getBoolean("firebase_data_collection_default_enabled", true);
                } else {
                    // Fall back to the manifest meta-data, enabled when absent
                    defaultAutodataCollectionEnabled = true;
                    try {
                        PackageManager packageManager = targetContext.getPackageManager();
                        if (packageManager != null) {
                            // Flag 128 is PackageManager.GET_META_DATA, without which metaData
                            // would not be filled in.
                            ApplicationInfo appInfo = packageManager.getApplicationInfo(targetContext.getPackageName(), 128);
                            if (appInfo != null && appInfo.metaData != null && appInfo.metaData.containsKey("firebase_data_collection_default_enabled")) {
                                defaultAutodataCollectionEnabled = appInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // Ignored
                    }
                }
                managerMetadata.enabled = defaultAutodataCollectionEnabled;
                return managerMetadata;
        }
    }
}
