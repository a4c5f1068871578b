/*
 * Chains a flow with an operation and picks its collect behaviour from a mode byte fixed at
 * construction. The first constructor always sets mode 4, which takes the else branch: it wraps
 * the collector with the ContextOperation and collects the source into it. Mode 0 runs a block
 * against a scoped collector and then collects the source directly. Mode 1 repeats collection
 * while a retry predicate agrees. Modes 2 and 3 collect an inner ChainedFlow held in operation
 * through a wrapping collector.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class ChainedFlow : ValueFlow
{
    // Selects the branch in collect; any value other than 0 to 3 takes the else branch, which
    // expects a ContextOperation in operation and a ValueFlow in source.
    val mode: Byte
    val operation: Any?
    val source: Any?

    constructor(source: ValueFlow, action: ContextOperation)
    {
        mode = 4
        operation = action
        this.source = source
    }

    constructor(operation: Any?, source: Any?, mode: Byte)
    {
        this.mode = mode
        this.operation = operation
        this.source = source
    }

    override suspend fun collect(collector: Collector)
    {
        when (mode.toInt())
        {
            3 ->
            {
                // Mode 3 expects operation to be another ChainedFlow and source to be a
                // TransformFlow.
                val j = ChannelCollector(source as TransformFlow, collector, 0)
                try
                {
                    (operation as ChainedFlow).collect(j)
                }
                catch (b1: SuspendFailure)
                {
                    // A SuspendFailure owned by this collector ends collection quietly; one raised
                    // for any other collector keeps propagating.
                    if (b1.owner !== j) throw b1
                }
            }
            2 ->
            {
                val ref = Holder()
                val transform = operation as ChainedFlow
                val wrapped = CollectorWrapper(ref, collector, source as Dispatcher)
                transform.collect(wrapped)
            }
            1 ->
            {
                // Number of retries granted so far, passed to the predicate as the attempt, so the
                // first retry decision sees 0.
                var retryState = 0L
                // A null result means the operation completed without failure, which ends the loop
                // at once.
                var currentException = Delayer.catchFailure(operation as FlowFunction, collector) as Throwable?
                while (currentException != null)
                {
                    val exception: Throwable = currentException
                    // Asks the retry predicate whether to collect again after this failure
                    val retry = suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                        val predicate = ContinuationFlow(4, continuation)
                        predicate.cause = exception
                        predicate.attempt = retryState
                        predicate.invokeSuspend(Unit)
                    }
                    // A false answer rethrows the latest failure; true runs the whole operation
                    // again with the attempt count one higher.
                    if (!(retry as Boolean))
                    {
                        throw exception
                    }
                    retryState++
                    currentException = Delayer.catchFailure(operation as FlowFunction, collector) as Throwable?
                }
            }
            0 ->
            {
                val scopedSink = ScopedCollector(collector, coroutineContext)
                try
                {
                    (operation as Block).invoke(scopedSink)
                }
                finally
                {
                    // Released in finally so cleanup happens even if the block throws, in which
                    // case the source is never collected.
                    scopedSink.release()
                }

                (source as ValueFlow).collect(collector)
            }
            else ->
            {
                val mappingCollector = ChannelCollector(collector, operation as ContextOperation)
                (source as ValueFlow).collect(mappingCollector)
            }
        }
    }
}
