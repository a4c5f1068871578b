package unnamed;

/**
 * Every subclass reaches RpcStub with the argument 0.
 */
public abstract class BaseOptions extends RpcStub implements ServiceInterface {
    public static final int DEFAULT_FLAGS = 0;

    protected BaseOptions() {
        super(0);
    }
}
