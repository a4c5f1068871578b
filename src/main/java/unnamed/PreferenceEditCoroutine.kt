/*
 * Implements a suspend lambda as a state machine driven by the started flag: the first
 * invokeSuspend call runs block, and a later resume with the block's result finishes the work.
 * invoke builds a fresh instance through create, which stores the snapshot in input and maps any
 * mode other than 0 to 1. In mode 0 the snapshot that gets flagged comes either from block's
 * direct return or from the resume value, so both paths end the same way.
 */
package unnamed

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Suspend block over a preferences snapshot: mode 0 runs [block] and flags the snapshot it
 * returns, other modes run [block] on a mutable copy of the snapshot.
 */
class PreferenceEditCoroutine(
    val block: ContextOperation, completion: ContinuationCallback?, val mode: Byte
) : SuspendBlock(2, completion), ContextOperation
{
    var started: Boolean = false
    var input: Any? = null

    override fun create(completion: ContinuationCallback, ref: Any?): PreferenceEditCoroutine =
        PreferenceEditCoroutine(block, completion, (if (mode.toInt() == 0) 0 else 1).toByte()).apply { this.input = ref }

    override fun invoke(p1: Any?, p2: Any?): Any?
    {
        return create(p2 as ContinuationCallback, p1 as PrefsSnapshot).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any?
    {
        if (mode.toInt() == 0)
        {
            return if (!started)
            {
                ResultSupport.throwOnFailure(result)
                val j = input as PrefsSnapshot
                started = true
                // Passing this as the continuation means a suspended block resumes into the
                // started branch below.
                when (val res = block.invoke(j, this@PreferenceEditCoroutine))
                {
                    CoroutineMarker.COROUTINE_SUSPENDED -> CoroutineMarker.COROUTINE_SUSPENDED
                    else ->
                    {
                        val updated = res as PrefsSnapshot
                        (updated.status.flag as AtomicBoolean).set(true)
                        updated
                    }
                }
            }
            else
            {
                ResultSupport.throwOnFailure(result)
                val updated = result as PrefsSnapshot
                (updated.status.flag as AtomicBoolean).set(true)
                updated
            }
        }
        else
        {
            return if (!started)
            {
                ResultSupport.throwOnFailure(result)
                val map = (input as PrefsSnapshot).asMap()
                // The entries are copied into a new map so that changes block makes to the new
                // snapshot do not reach the input snapshot's map.
                val originalMap: MutableMap<PrefKey, Any> = mutableMapOf()
                originalMap.putAll(map)
                val snapshot = PrefsSnapshot(originalMap, false)
                // The copy replaces input so the resume branch returns the same snapshot the block
                // edited.
                input = snapshot
                started = true
                when (block.invoke(snapshot, this))
                {
                    CoroutineMarker.COROUTINE_SUSPENDED -> CoroutineMarker.COROUTINE_SUSPENDED
                    else -> snapshot
                }
            }
            else
            {
                // The value that block resumes with is only checked for failure; the edited copy
                // is what gets returned.
                val snapshot = input as PrefsSnapshot
                ResultSupport.throwOnFailure(result)
                snapshot
            }
        }
    }
}
