package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every mode sets the flag to true, so running it more than once has no further effect.
 */
public final class FlagSetter implements Runnable {
    public final AtomicBoolean flag;
    public final byte mode;

    public FlagSetter(AtomicBoolean flag, byte mode) {
        this.mode = mode;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.flag.set(true);
    }
}
