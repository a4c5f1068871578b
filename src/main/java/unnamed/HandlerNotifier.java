/*
 * Moves state changes onto the owner's Handler. Each onStateChanged sends message code 1 carrying
 * the boolean, so it is handled on the handler's thread rather than the caller's.
 */
package unnamed;

import android.os.Handler;

public final class HandlerNotifier implements StateListener {
    public final SignalHost owner;

    public HandlerNotifier(SignalHost signalHost) {
        this.owner = signalHost;
    }

    @Override
    public final void onStateChanged(boolean z) {
        Handler handler = this.owner.handler;
        handler.sendMessage(handler.obtainMessage(1, Boolean.valueOf(z)));
    }
}
