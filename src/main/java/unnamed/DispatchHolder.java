/*
 * A multipurpose holder whose meaning is set by the constructor through kind: 0 wraps a
 * WorkDatabase_Impl for tag queries, 1 links an action-mode view with a callback host, 3 forwards
 * fragment lifecycle events through a FragmentHost, 4 builds a Name{a=b, ...} string, 5 pairs an
 * executor with a map, and 6 posts work requests through a callback host. target and listeners are
 * untyped, and each method casts them to the types its own constructor stored. Calling a method on
 * a holder of another kind therefore fails with a ClassCastException. Only toString switches on
 * kind.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.ViewGroup;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

public final class DispatchHolder {
    /**
     * This is the tag chosen by the constructor. toString prints the entry list for 4 and falls
     * back to Object.toString for every other value.
     */
    public final byte kind;
    /**
     * Holds the database for kind 0, the callback host for 1, the FragmentHost for 3, the list of
     * key=value strings for 4, the executor for 5 and the WorkManagerImpl for 6.
     */
    public Object target;
    /**
     * Holds a TaskFactory for kind 0, the ActionModeView for 1, the CopyOnWriteArrayList of
     * callbacks for 3, the object whose simple class name heads toString for 4, an ArrayMap for 5
     * and the CallbackHost used to post tasks for 6.
     */
    public Object listeners;

    public DispatchHolder(WorkDatabase_Impl workDatabase) {
        this.kind = (byte) 0;
        this.target = workDatabase;
        this.listeners = new TaskFactory(workDatabase, (byte) 6);
        new TaskRunner(workDatabase, (byte) 20);
    }

    /**
     * Used by kind 4 only. It joins the name, "=" and the value's String.valueOf form with
     * Strings.join, then appends the result to the list that toString prints; a null value becomes
     * the text null.
     */
    public void addEntry(Object obj, String str) {
        str = Strings.join(str, "=", String.valueOf(obj));
        ArrayList arrayList = (ArrayList) this.target;
        arrayList.add(str);
    }

    public DispatchHolder(ActionModeView actionModeView, CallbackHost callbackHost) {
        this.kind = (byte) 1;
        this.listeners = actionModeView;
        this.target = callbackHost;
    }

    /**
     * Forwards the attach event to the parent fragment's manager first, always with true whatever
     * z is, so the parent's lifecycle callbacks also see this child. It then inspects the local
     * callback list.
     */
    public void dispatchAttach(Fragment fragment, boolean z) {
        FragmentHost fragmentHost = (FragmentHost) this.target;
        Fragment parentFragment = fragmentHost.parentFragment;
        if (parentFragment != null) {
            parentFragment.getFragmentManager().lifecycleCallbacks.dispatchAttach(fragment, true);
        }
        // Only the first registered callback is examined.
        Iterator iterator = ((CopyOnWriteArrayList) this.listeners).iterator();
        // With no registered callbacks, the method returns after the parent forwarding.
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            ContextLoader.throwClassCast();
        }
    }

    /**
     * Follows the same pattern as dispatchAttach for the create event: the parent forwarding comes
     * first, then the local callback list is checked.
     */
    public void dispatchCreate(Fragment fragment, boolean z) {
        FragmentHost fragmentHost = (FragmentHost) this.target;
        Context context = fragmentHost.state.context;
        Fragment parentFragment = fragmentHost.parentFragment;
        if (parentFragment != null) {
            parentFragment.getFragmentManager().lifecycleCallbacks.dispatchCreate(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.listeners).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            ContextLoader.throwClassCast();
        }
    }

    /**
     * Follows the same pattern for the activity-created event. The parent's manager is told with
     * true regardless of z.
     */
    public void dispatchActivityCreated(Fragment fragment, boolean z) {
        Fragment parentFragment = ((FragmentHost) this.target).parentFragment;
        if (parentFragment != null) {
            parentFragment.getFragmentManager().lifecycleCallbacks.dispatchActivityCreated(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.listeners).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            ContextLoader.throwClassCast();
        }
    }

    /**
     * Follows the same pattern for start: the parent is notified first, and an empty local list
     * ends the call.
     */
    public void dispatchStart(Fragment fragment, boolean z) {
        Fragment parentFragment = ((FragmentHost) this.target).parentFragment;
        if (parentFragment != null) {
            parentFragment.getFragmentManager().lifecycleCallbacks.dispatchStart(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.listeners).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            ContextLoader.throwClassCast();
        }
    }

    /**
     * Follows the same pattern for resume.
     */
    public void dispatchResume(Fragment fragment, boolean z) {
        Fragment parentFragment = ((FragmentHost) this.target).parentFragment;
        if (parentFragment != null) {
            parentFragment.getFragmentManager().lifecycleCallbacks.dispatchResume(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.listeners).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            ContextLoader.throwClassCast();
        }
    }

    /**
     * Follows the same pattern for pause.
     */
    public void dispatchPause(Fragment fragment, boolean z) {
        Fragment parentFragment = ((FragmentHost) this.target).parentFragment;
        if (parentFragment != null) {
            parentFragment.getFragmentManager().lifecycleCallbacks.dispatchPause(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.listeners).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            ContextLoader.throwClassCast();
        }
    }

    /**
     * Follows the same pattern for stop: the parent forwarding comes first, then the local
     * callback list is checked.
     */
    public void dispatchStop(Fragment fragment, boolean z) {
        FragmentHost fragmentHost = (FragmentHost) this.target;
        Context context = fragmentHost.state.context;
        Fragment parentFragment = fragmentHost.parentFragment;
        if (parentFragment != null) {
            parentFragment.getFragmentManager().lifecycleCallbacks.dispatchStop(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.listeners).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            ContextLoader.throwClassCast();
        }
    }

    /**
     * Follows the same pattern for the destroy-view event.
     */
    public void dispatchDestroyView(Fragment fragment, boolean z) {
        Fragment parentFragment = ((FragmentHost) this.target).parentFragment;
        if (parentFragment != null) {
            parentFragment.getFragmentManager().lifecycleCallbacks.dispatchDestroyView(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.listeners).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            ContextLoader.throwClassCast();
        }
    }

    /**
     * Follows the same pattern for destroy.
     */
    public void dispatchDestroy(Fragment fragment, boolean z) {
        Fragment parentFragment = ((FragmentHost) this.target).parentFragment;
        if (parentFragment != null) {
            parentFragment.getFragmentManager().lifecycleCallbacks.dispatchDestroy(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.listeners).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            ContextLoader.throwClassCast();
        }
    }

    /**
     * Passes the same bundle up to the parent's manager, so the parent's callbacks see the state
     * this child is saving.
     */
    public void dispatchSaveInstanceState(Fragment fragment, Bundle bundle, boolean z) {
        Fragment parentFragment = ((FragmentHost) this.target).parentFragment;
        if (parentFragment != null) {
            parentFragment.getFragmentManager().lifecycleCallbacks.dispatchSaveInstanceState(fragment, bundle, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.listeners).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            ContextLoader.throwClassCast();
        }
    }

    /**
     * Follows the same pattern for detach.
     */
    public void dispatchDetach(Fragment fragment, boolean z) {
        Fragment parentFragment = ((FragmentHost) this.target).parentFragment;
        if (parentFragment != null) {
            parentFragment.getFragmentManager().lifecycleCallbacks.dispatchDetach(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.listeners).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            ContextLoader.throwClassCast();
        }
    }

    /**
     * Follows the same pattern for the context-available event.
     */
    public void dispatchContextAvailable(Fragment fragment, boolean z) {
        FragmentHost fragmentHost = (FragmentHost) this.target;
        Context context = fragmentHost.state.context;
        Fragment parentFragment = fragmentHost.parentFragment;
        if (parentFragment != null) {
            parentFragment.getFragmentManager().lifecycleCallbacks.dispatchContextAvailable(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.listeners).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            ContextLoader.throwClassCast();
        }
    }

    /**
     * Follows the same pattern for low memory.
     */
    public void dispatchLowMemory(Fragment fragment, boolean z) {
        Fragment parentFragment = ((FragmentHost) this.target).parentFragment;
        if (parentFragment != null) {
            parentFragment.getFragmentManager().lifecycleCallbacks.dispatchLowMemory(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.listeners).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (z) {
                    throw null;
                }
                throw null;
            }
            ContextLoader.throwClassCast();
        }
    }

    /**
     * Sets only the kind; target and listeners are left null.
     */
    public DispatchHolder(byte b) {
        this.kind = b;
    }

    /**
     * Used by kind 0 only. It binds the spec id to placeholder 1 and collects column 0 of each
     * row, and DISTINCT keeps each tag once. An unknown id yields an empty list, not null.
     */
    public ArrayList getTagsForWorkSpecId(String str) {
        RoomSqlQuery statement = RoomSqlQuery.acquire(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?");
        statement.bindString(1, str);
        WorkDatabase workDatabase = (WorkDatabase_Impl) this.target;
        workDatabase.b();
        Cursor cursor = workDatabase.m(statement);
        try {
            // Sizes the list to the cursor's row count, so no regrowth happens while reading.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(0));
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Kind 4: obj supplies only the class name shown by toString, and entries accumulate in a
     * fresh list through addEntry.
     */
    public DispatchHolder(Object obj) {
        this.kind = (byte) 4;
        this.listeners = obj;
        this.target = new ArrayList();
    }

    /**
     * Kind 3: a CopyOnWriteArrayList lets the dispatch methods iterate over a snapshot while the
     * list is changed elsewhere, without a ConcurrentModificationException.
     */
    public DispatchHolder(FragmentHost fragmentHost) {
        this.kind = (byte) 3;
        this.target = fragmentHost;
        this.listeners = new CopyOnWriteArrayList();
    }

    /**
     * Kind 5: stores the executor in target and an ArrayMap created with 0 in listeners.
     */
    public DispatchHolder(ExecutorService executorService) {
        this.kind = (byte) 5;
        this.listeners = new ArrayMap(0);
        this.target = executorService;
    }

    /**
     * Kind 1: the app callback is told first, with the wrapped mode. The view side is then torn
     * down: a pending hide is dropped, the subview fades to alpha 0, the mode is cleared and
     * insets are requested again.
     */
    public void onDestroyActionMode(CompatActionMode compatActionMode) {
        CallbackHost callbackHost = (CallbackHost) this.target;
        ((ActionMode.Callback) callbackHost.callback).onDestroyActionMode(callbackHost.wrap(compatActionMode));
        ActionModeView actionModeView = (ActionModeView) this.listeners;
        // Removes a queued hide runnable from the decor view so it cannot run after the mode has
        // ended.
        if (actionModeView.pendingHide != null) {
            actionModeView.window.getDecorView().removeCallbacks(actionModeView.hideRunnable);
        }
        if (actionModeView.subview != null) {
            // Cancels any running animation before the fade starts, so that only the new animator
            // drives the subview's alpha.
            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = actionModeView.animator;
            if (viewPropertyAnimatorCompat != null) {
                viewPropertyAnimatorCompat.cancel();
            }
            ViewPropertyAnimatorCompat animate = ViewCompat.animate(actionModeView.subview);
            animate.alpha(0.0f);
            actionModeView.animator = animate;
            animate.setListener(new HideAnimationListener(this, (byte) 2));
        }
        actionModeView.mode = null;
        ViewGroup viewGroup = actionModeView.container;
        WeakHashMap weakHashMap = ViewCompat.viewStates;
        // Asks for window insets to be reapplied to the container once the mode is gone.
        ViewGroupCompat.requestApplyInsets(viewGroup);
    }

    /**
     * Kind 1: requests insets on the container first, then forwards to the app callback with a
     * wrapped mode and a wrapped menu, and returns the callback's answer.
     */
    public boolean onPrepareActionMode(CompatActionMode compatActionMode, Menu menu) {
        ViewGroup viewGroup = ((ActionModeView) this.listeners).container;
        WeakHashMap weakHashMap = ViewCompat.viewStates;
        ViewGroupCompat.requestApplyInsets(viewGroup);
        CallbackHost callbackHost = (CallbackHost) this.target;
        ActionMode.Callback callback = (ActionMode.Callback) callbackHost.callback;
        WrappedActionMode wrap = callbackHost.wrap(compatActionMode);
        MenuMap menuMap = (MenuMap) callbackHost.menuMap;
        // Each platform menu is wrapped once and cached in menuMap, so repeated prepares of the
        // same menu reuse one MenuWrapper.
        Menu menuWrapper = (Menu) menuMap.get(menu);
        if (menuWrapper == null) {
            // The menu must be a MenuPlatform here, otherwise this cast throws a
            // ClassCastException.
            menuWrapper = new MenuWrapper((Context) callbackHost.context, (MenuPlatform) menu);
            menuMap.put(menu, menuWrapper);
        }
        return callback.onPrepareActionMode(wrap, menuWrapper);
    }

    /**
     * Kind 6: the getClass calls make a null argument fail here with a NullPointerException rather
     * than later.
     */
    public DispatchHolder(WorkManagerImpl workManagerImpl, CallbackHost callbackHost) {
        this.kind = (byte) 6;
        workManagerImpl.getClass();
        callbackHost.getClass();
        this.target = workManagerImpl;
        this.listeners = callbackHost;
    }

    /**
     * A null request fails on the caller's thread through getClass. Otherwise an EnqueueTask
     * carrying this holder, the request and the tag holder is posted to the callback host.
     */
    public void enqueueRequest(WorkRequest workRequest, TagHolder tagHolder) {
        workRequest.getClass();
        ((CallbackHost) this.listeners).post(new EnqueueTask(this, workRequest, tagHolder, (byte) 9));
    }

    /**
     * Works like enqueueRequest, but the posted task is built from the WorkManagerImpl, false and
     * the index i.
     */
    public void enqueueIndexed(WorkRequest workRequest, int i) {
        workRequest.getClass();
        ((CallbackHost) this.listeners).post(new IndexedEnqueueTask((WorkManagerImpl) this.target, workRequest, false, i));
    }

    @Override
    public String toString() {
        // Kind 4 prints SimpleName{e1, e2}. The loop runs i from -1 to size - 2, reads element i +
        // 1, and adds ", " after every element except the last. For [a=1, b=2], size is 1: i = -1
        // prints a=1 plus a comma, and i = 0 prints b=2 with no comma. An empty list gives
        // SimpleName{}.
        switch (this.kind) {
            case 4:
                StringBuilder stringBuilder = new StringBuilder(100);
                stringBuilder.append(this.listeners.getClass().getSimpleName());
                stringBuilder.append('{');
                ArrayList arrayList = (ArrayList) this.target;
                int i = -1;
                int size = arrayList.size() - 1;
                while (i < size) {
                    stringBuilder.append((String) arrayList.get(i + 1));
                    if (i < size - 1) {
                        stringBuilder.append(", ");
                    }
                    i++;
                }
                return stringBuilder.append('}').toString();
            default:
                return super.toString();
        }
    }
}
