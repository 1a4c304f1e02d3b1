package channel;

import app.callbacks.l_2;
import app.callbacks.p_2;

abstract class DistinctFlows {

    /**
     * These are singletons, so the reference checks in distinctBy can recognise an existing
     * wrapper.
     */
    private static final l_2 identitySelector = IdentitySelector.INSTANCE;
    private static final p_2 defaultEquality = DefaultEquality.INSTANCE;

    public static final Flow distinctUntilChanged(Flow flow) {
        return distinctBy(flow, identitySelector, defaultEquality);
    }

    private static final Flow distinctBy(
            Flow flow, l_2 keySelector, p_2 equivalence
    ) {
        // Reuses the flow when it already holds these exact selector and equality objects, so
        // wrappers do not nest.
        return (flow instanceof DistinctFlowOperator)
                && ((DistinctFlowOperator) flow).keySelector == keySelector
                && ((DistinctFlowOperator) flow).equivalence == equivalence
                ? flow
                : new DistinctFlowOperator(flow, keySelector, equivalence);
    }
}
