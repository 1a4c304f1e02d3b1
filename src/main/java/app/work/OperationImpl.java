package app.work;

import androidx.lifecycle.LiveData;

import com.google.common.util.concurrent.ListenableFuture;

import s5.Intrinsics;

/**
 * Pairs a LiveData of the operation's state with a future that completes with State.Success.
 */
final class OperationImpl implements Operation {
    private final ListenableFuture<State.Success> future;
    private final LiveData<State> state;

    public OperationImpl(LiveData<State> state, ListenableFuture<State.Success> future) {
        Intrinsics.e(state, "state");
        Intrinsics.e(future, "future");
        this.state = state;
        this.future = future;
    }
}
