/*
 * Chains the owner state's flow with a transform over the same source and returns the code of the
 * first status emitted.
 */
package unnamed

val TAG: String = LogTags.tagFor("ConstraintTrkngWrkr")

suspend fun constraintsResult(
    ownerState: OwnerState,
    source: RecordSource
): Int
{
    val flow = ownerState.toFlow(source)
    val tracked = ChainedFlow(flow, TransformFlow(source, null))
    val result = CoroutineUtils.elementAt(FlowFunction(tracked, 0))
    return (result as ConstraintStatus).code
}
