/*
 * Static helpers shared across the program: fixed tokens and action tables, preference and
 * edge-effect accessors, and suspending bridges that read a value out of a flow or a future.
 * elementAt and collectResult both install a ContinuationGuard over an ObjectHolder, collect, and
 * treat a SuspendFailure naming that same guard as a normal stop, so only foreign failures escape.
 * awaitFuture returns at once for a finished future and otherwise suspends until a listener
 * resumes it. trimStackTrace is used by awaitFuture and throwUninitialized so their exceptions
 * start after this class's last frame.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.hardware.biometrics.BiometricPrompt
import android.widget.EdgeEffect
import com.google.android.gms.common.api.Status
import java.io.Serializable
import java.util.NoSuchElementException
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class CoroutineUtils
{
    constructor()

    constructor(value: Int)

    companion object
    {
        @JvmField
        val KEY_THREE = TagHolder(3)
        @JvmField
        val NO_OWNER_TOKEN = OwnerState("NO_OWNER", 11)
        @JvmField
        val NONE_TOKEN = OwnerState("NONE", 11)
        @JvmField
        val PENDING_TOKEN = OwnerState("PENDING", 11)
        @JvmField
        val GET_CREDENTIAL_ACTION = RegistryAction("GET_CREDENTIAL", 1)
        @JvmField
        val REGISTRY_ACTIONS = arrayOf(
            GET_CREDENTIAL_ACTION, RegistryAction("CREDENTIAL_REGISTRY", 1),
            RegistryAction("CLEAR_REGISTRY", 1)
        )

        @JvmStatic
        fun getCopiedValue(
            snapshot: PrefsSnapshot, key: PrefKey, defaultValue: Serializable?
        ): Any?
        {
            // A ByteArray is copied so callers cannot change the array held in the snapshot; a
            // missing or null entry yields defaultValue.
            var value: Any? = snapshot.preferencesMap[key]
            if (value is ByteArray)
            {
                value = value.copyOf()
            }
            return value ?: defaultValue
        }

        @JvmStatic
        fun getCryptoObject(params: BiometricParams): BiometricPrompt.CryptoObject? {
            return null
        }

        @JvmStatic
        fun getEdgeDistance(effect: EdgeEffect): Float
        {
            // The distance query is only used on API 31 and above; older platforms report 0.
            if (android.os.Build.VERSION.SDK_INT >= 31)
            {
                return EdgeEffectApi31.getDistance(effect)
            }
            else
            {
                return 0.0f
            }
        }

        @JvmStatic
        fun onPullDistance(
            effect: EdgeEffect, deltaDistance: Float, displacement: Float
        ): Float
        {
            if (android.os.Build.VERSION.SDK_INT >= 31)
            {
                return EdgeEffectApi31.onPullDistance(effect, deltaDistance, displacement)
            }
            else
            {
                // Before API 31 the legacy pull is applied and the requested delta is returned
                // unchanged.
                EdgeEffectLegacy.onPull(effect, deltaDistance, displacement)
                return deltaDistance
            }
        }

        @JvmStatic
        fun equalsNullable(first: Any?, second: Any?): Boolean
        {
            return if (first == null) second == null else first == second
        }

        @JvmStatic
        fun getMessagingPreferences(context: Context): SharedPreferences
        {
            // Falls back to the given context when it has no application context; mode 0 is the
            // private mode.
            val configContent = context.applicationContext ?: context
            return configContent.getSharedPreferences("com.google.firebase.messaging", 0)
        }

        /**
         * Returns the first value that [flow] hands to its collector, or throws
         * [NoSuchElementException] if it completes without one.
         */
        @JvmStatic
        suspend fun elementAt(flow: FlowFunction): Any?
        {
            // The holder is compared with this sentinel by identity afterwards, so any stored
            // value other than the sentinel, null included, is returned.
            val c = AppUtils.UNSET
            val holder = ObjectHolder()
            holder.value = c
            val collector = ContinuationGuard(holder, 0)
            try
            {
                flow.invoke(collector)
            }
            catch (b1: SuspendFailure)
            {
                // Swallowing only a failure owned by this guard lets the guard stop collection
                // early while any other failure still reaches the caller.
                if (b1.owner !== collector) throw b1
            }
            return if (holder.value === c) throw NoSuchElementException("Expected at least one element")
            else holder.value
        }

        @JvmStatic
        suspend fun collectResult(flow: ValueFlow): Any?
        {
            // Unlike elementAt there is no sentinel check, so a flow that emits nothing does not
            // raise an error; the holder's initial value is returned.
            val holder = ObjectHolder()
            val collector = ContinuationGuard(holder, 1)
            try
            {
                flow.collect(collector)
            }
            catch (b1: SuspendFailure)
            {
                if (b1.owner !== collector) throw b1
            }
            return holder.value
        }

        @JvmStatic
        suspend fun awaitFuture(future: ObservableFuture): Any?
        {
            try
            {
                // If our future has finished processing already,
                // getResult() will work and we can just return the result.
                if (future.isDone)
                {
                    return AbstractTask.getResult(future)
                }
            }
            catch (e: ExecutionException)
            {
                // If our future threw an exception, the exception will be wrapped in an
                // ExecutionException, so we have to rethrow the original exception. If there
                // was no cause of the ExecutionException, an UncheckedNullException is thrown.
                val cause = e.cause
                if (cause != null) throw cause
                val exception = UncheckedNullException()
                trimStackTrace(exception, CoroutineUtils::class.java.name)
                throw exception
            }

            // The future hasn't finished processing, so we now have to do more work
            return suspendCancellableCoroutine { continuation ->
                // Resumes the coroutine once the future is finished processing.
                val callback = FutureResumeListener(future, continuation, 1)
                future.addListener(callback, DirectExecutor2.INSTANCE)

                // Registers FutureCanceller to run if the awaiting coroutine is cancelled.
                continuation.invokeOnCancellation(FutureCanceller(future, 1))
            }
        }

        /** Drops every stack frame up to and including the last one of [callerClassName]. */
        @JvmStatic
        fun trimStackTrace(throwable: RuntimeException, callerClassName: String)
        {
            val stackTrace = throwable.stackTrace
            // index stays -1 when no frame matches, so copyOfRange(0, size) keeps the whole trace;
            // with matches at frames 1 and 3 of 6, only frames 4 and 5 remain.
            var index = -1
            val size = stackTrace.size
            var n = 0
            while (n < size)
            {
                // The scan continues after a match so the last frame of the class wins, not the
                // first.
                if (callerClassName == stackTrace[n].className)
                {
                    index = n
                }
                ++n
            }
            throwable.stackTrace = stackTrace.copyOfRange(index + 1, size)
        }

        // Unwrap a WrappedFailure result in a Failure
        @JvmStatic
        fun unwrapResult(value: Any?): Any?
        {
            return if (value is WrappedFailure) ResultSupport.unwrapFailure(value.exception) else value
        }

        @JvmStatic
        fun resolveStatus(status: Status, data: Any?, callback: ResultCallback)
        {
            // A positive code d fails the callback's completion, using ApiStatusException when f
            // is set and plain StatusException otherwise; zero or a negative code completes with
            // data.
            if (status.d > 0)
            {
                val exception: StatusException = if (status.f != null)
                {
                    ApiStatusException(status)
                }
                else
                {
                    StatusException(status)
                }
                callback.completion.setException(exception)
            }
            else
            {
                callback.complete(data)
            }
        }

        @JvmStatic
        fun executeRequest(builder: RequestBuilder): ResponseHolder
        {
            val requestState = RequestState()
            // The result task and the holder are linked into requestState before attach, so the
            // builder receives a state already tied to its holder.
            requestState.resultTask = ResultTask<Void>()

            val requestHolder = ResponseHolder(requestState)
            requestState.holder = requestHolder
            // The tag defaults to the builder's class and is replaced only by a non-null value
            // from attach.
            requestState.tag = builder.javaClass

            try
            {
                val result = builder.attach(requestState)
                if (result != null)
                {
                    requestState.tag = result
                }
            }
            catch (e: Exception)
            {
                // An Exception from attach is delivered through the returned holder, so the caller
                // still gets the holder instead of the exception.
                requestHolder.delegate.setException(e)
            }
            return requestHolder
        }

        @JvmStatic
        fun toRecord(source: RecordSource): Record
        {
            val a = source.id
            val t = source.generation
            // Record takes the generation first, then the id.
            return Record(t, a)
        }

        @JvmStatic
        fun throwUninitialized(variableName: String): Nothing
        {
            val exception = UninitializedException("lateinit property $variableName has not been initialized")
            // Removing frames up to this class makes the trace begin after the helper that raised
            // it.
            trimStackTrace(exception, CoroutineUtils::class.java.name)
            throw exception
        }

        /**
         * Runs [block] on [receiver] with [coroutine] as completion and hands an immediate
         * result to [coroutine]; returns the suspension marker if the block suspended.
         */
        @JvmStatic
        fun runSafely(coroutine: Scope, receiver: Scope, block: ContextOperation): Any?
        {
            var result: Any?
            try
            {
                // Anything thrown by the arity check or by block is caught below and wrapped, so
                // it reaches coroutine.onResult instead of the caller.
                ResultSupport.checkFunctionArity(2, block)
                result = block.invoke(receiver, coroutine)
            }
            catch (e: Throwable)
            {
                result = WrappedFailure(e, false)
            }
            var outcome: Any? = CoroutineMarker.COROUTINE_SUSPENDED
            // When the block suspended, the marker is returned as is and onResult is not called.
            if (result !== outcome)
            {
                val state = coroutine.onResult(result)
                // PENDING also yields the suspension marker; a WrappedFailure state is rethrown
                // and any other state is unwrapped to its plain value.
                if (state !== JobStates.PENDING)
                {
                    if (state is WrappedFailure) throw state.exception
                    outcome = JobStates.unwrapState(state)
                }
            }
            return outcome
        }
    }
}
