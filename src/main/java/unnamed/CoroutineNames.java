/*
 * Resolves at class load the canonical names of BaseContinuation and of this class. Any Throwable
 * from a lookup is caught and wrapped in an ExceptionHolder, so class initialization does not
 * fail. When a lookup failed, NullCheck.exceptionOrNull finds the wrapped error and a fixed Kotlin
 * coroutine class name is used in its place.
 */
package unnamed;

public abstract class CoroutineNames {

    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
        Throwable th = new Exception();
        String obj = ApiClient.class.getSimpleName();
        StackTraceElement stackTraceElement = th.getStackTrace()[0];
        // The synthetic frame copies the file name and line number of this initializer's own stack
        // frame.
        new StackTraceElement("_COROUTINE.".concat(obj), "_", stackTraceElement.getFileName(), stackTraceElement.getLineNumber());
        // Resolve class names, falling back to the Kotlin names when the lookup fails
        Object ordinaryImplClassName;
        try {
            ordinaryImplClassName = BaseContinuation.class.getCanonicalName();
        } catch (Throwable th2) {
            ordinaryImplClassName = new ExceptionHolder(th2);
        }
        String ordinaryImplName = (String) (NullCheck.exceptionOrNull(ordinaryImplClassName) != null
                ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl" : ordinaryImplClassName);

        Object stackTraceRecoveryClassName;
        try {
            stackTraceRecoveryClassName = CoroutineNames.class.getCanonicalName();
        } catch (Throwable th3) {
            stackTraceRecoveryClassName = new ExceptionHolder(th3);
        }
        String stackTraceRecoveryName = (String) (NullCheck.exceptionOrNull(stackTraceRecoveryClassName) != null
                ? "kotlinx.coroutines.internal.StackTraceRecoveryKt" : stackTraceRecoveryClassName);
    }
}
