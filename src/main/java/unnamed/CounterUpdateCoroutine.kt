/*
 * Implements a suspend lambda as a state machine: invoke builds a fresh instance bound to the
 * scope, and invokeSuspend advances through stage. Stage 0 increments the owner's atomic counter,
 * stores the new count in target and emits key. If emit suspends, the later resume enters with
 * stage 2, checks the result and then does the optional notification. Stage 1 is a resume path
 * that reuses the saved holder and scope before the same store and emit.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger

/**
 * Suspend block that increments the owner's counter, stores the new count in [target],
 * hands [key] to the collector and, if [notify] is set, posts the key with its count.
 */
class CounterUpdateCoroutine(
    val target: IntHolder,
    val owner: Owner,
    val key: Any?,
    val notify: Boolean,
    continuation: ContinuationCallback
) : SuspendBlock(2, continuation), ContextOperation
{
    // 0 before the first run, 1 after the counter step, 2 once emit has started; any other value
    // is logged and makes invokeSuspend return null.
    var stage: Byte = 0
    var scope: Any? = null
    var holder: IntHolder? = null

    override fun invoke(p1: Any?, p2: Any?) =
        create(p2 as ContinuationCallback, p1 as CoroutineScopeEx).invokeSuspend(Unit)

    override fun create(
        completion: ContinuationCallback, state: Any?
    ): CounterUpdateCoroutine = CounterUpdateCoroutine(target, owner, key, notify, completion).apply {
        scope = state
    }

    override fun invokeSuspend(o: Any?): Any?
    {
        if (stage.toInt() == 2)
        {
            ResultSupport.throwOnFailure(o)
        }
        else
        {
            var result = o
            val counterHolder: IntHolder?
            val collector: CoroutineScopeEx
            when (stage.toInt())
            {
                1 ->
                {
                    counterHolder = holder
                    collector = scope as CoroutineScopeEx
                    ResultSupport.throwOnFailure(result)
                }
                0 ->
                {
                    ResultSupport.throwOnFailure(result)
                    collector = scope as CoroutineScopeEx
                    val counterSource = owner.counter()
                    scope = collector
                    holder = target
                    stage = 1
                    // incrementAndGet returns the updated count, so a counter at 4 stores 5 in
                    // target.
                    result = (counterSource.entry.count as AtomicInteger).incrementAndGet()
                    counterHolder = target
                }
                else ->
                {
                    ErrorLog.error("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
            }

            counterHolder!!.value = (result as Number).toInt()
            // The saved references are cleared before emit because the stage 2 resume path does
            // not read them.
            scope = null
            holder = null
            stage = 2
            if (collector.emit(key, this) === CoroutineMarker.COROUTINE_SUSPENDED) return CoroutineMarker.COROUTINE_SUSPENDED
        }

        // A null key is posted with hash 0.
        if (notify) owner.events.post(ValueWithCount(key, key?.hashCode() ?: 0, target.value))
        return Unit
    }
}
