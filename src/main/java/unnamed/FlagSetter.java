package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every mode sets the flag to true, so running it more than once has no further effect.
 */
public final class FlagSetter implements Runnable {
    public final AtomicBoolean flag;
    public final byte mode;

    public FlagSetter(AtomicBoolean atomicBoolean, byte b) {
        this.mode = b;
        this.flag = atomicBoolean;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.flag.set(true);
    }
}
