/*
 * Opens a preferences data store for a file name. The constructor wires a corruption handler, a
 * migrations producer and a coroutine scope into a delegate, then builds the store at most once
 * under the delegate's lock and keeps it in instance. updateData hands a transform task for this
 * store to CoroutineState.execute.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public final class ContextDataStore {
    public static final PropertyDescriptor[] delegates;
    public final String name;
    public final ThreadLocal threadLocal = new ThreadLocal();
    public final OwnerState instance;

    static {
        PropertyRefImpl propertyRef = new PropertyRefImpl(CallableRef.NO_RECEIVER, ContextDataStore.class, "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0);
        ReflectionSupport.factory.getClass();
        delegates = new PropertyDescriptor[]{propertyRef};
    }

    public ContextDataStore(Context context, String fileName) {
        context.getClass();
        this.name = fileName;
        DataStoreLambda corruptionLambda = new DataStoreLambda(this, (byte) 0);
        CorruptionHandler corruptionHandler = new CorruptionHandler(corruptionLambda);
        DataStoreLambda migrationsProducer = new DataStoreLambda(this, (byte) 1);
        SchedulerDispatcher defaultScheduler = CoroutineDispatchers.defaultScheduler;
        IoDispatcher ioDispatcher = IoDispatcher.INSTANCE;
        ParentJob parentJob = new ParentJob();
        ioDispatcher.getClass();
        // The scope joins the IO dispatcher with a fresh ParentJob, and the store core runs its
        // work in that scope.
        CoroutineScopeHandle scope = KotlinHelpers.createScope(ApiClient.combine(ioDispatcher, parentJob));
        PreferenceStoreDelegate delegate = new PreferenceStoreDelegate(fileName, corruptionHandler, migrationsProducer, scope);
        delegates[0].getClass();
        OwnerState store = delegate.instance;
        if (store == null) {
            // Build the shared store once, guarded by the delegate's lock
            synchronized (delegate.lock) {
                // This second null check runs inside the lock, so a thread that waited on the lock
                // reuses a store another thread already built instead of replacing it.
                if (delegate.instance == null) {
                    // The store is built from the application context, not from the context the
                    // caller passed.
                    Context applicationContext = context.getApplicationContext();
                    applicationContext.getClass();
                    List migrations = (List) migrationsProducer.invoke(applicationContext);
                    DelegateLambda fileProducer = new DelegateLambda(applicationContext, delegate, (byte) 3);
                    PreferenceFileStorage storage = new PreferenceFileStorage(new WrappedLambda(fileProducer, (byte) 4));
                    // Migrations are computed once here, and the store core gets them as its only
                    // initialization task.
                    List initTasks = KotlinHelpers.singletonList(new TaskLambda(migrations, null, (byte) 3));
                    StoreCore core = new StoreCore(storage, initTasks, corruptionHandler, scope);
                    OwnerState coreWrapper = new OwnerState(core, (byte) 10);
                    delegate.instance = new OwnerState(coreWrapper, (byte) 10);
                }
                store = delegate.instance;
                store.getClass();
            }
        }
        this.instance = store;
    }

    public final void updateData(Invokable transform) {
        // The transform runs through CoroutineState.execute, which returns a PreferencesSnapshot.
        PreferencesSnapshot result = (PreferencesSnapshot) CoroutineState.execute(new TaskLambda(this, transform, null, (byte) 6));
    }
}
