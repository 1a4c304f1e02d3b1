/*
 * Builds distinct-until-changed flows from a key selector and an equivalence, defaulting to the
 * identity selector and areEqual.
 */
package channel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

abstract class DistinctFlows {

    private static final Function1 identitySelector = IdentitySelector.INSTANCE;
    private static final Function2 defaultEquality = DefaultEquality.INSTANCE;

    public static final Flow distinctUntilChanged(Flow flow) {
        return distinctBy(flow, identitySelector, defaultEquality);
    }

    private static final Flow distinctBy(
            Flow flow, Function1 keySelector, Function2 equivalence
    ) {
        // Both functions are compared by reference, so only the shared singletons let an existing
        // DistinctFlowOperator be returned instead of wrapped a second time.
        return (flow instanceof DistinctFlowOperator)
                && ((DistinctFlowOperator) flow).keySelector == keySelector
                && ((DistinctFlowOperator) flow).equivalence == equivalence
                ? flow
                : new DistinctFlowOperator(flow, keySelector, equivalence);
    }
}
