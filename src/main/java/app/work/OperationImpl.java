/*
 * An Operation backed by a LiveData of its states and a future that completes with Success; both
 * must be non-null and are stored as given.
 */
package app.work;

import androidx.lifecycle.LiveData;

import com.google.common.util.concurrent.ListenableFuture;

import kotlin.jvm.internal.Intrinsics;

final class OperationImpl implements Operation {
    private final ListenableFuture<State.Success> future;
    private final LiveData<State> state;

    public OperationImpl(LiveData<State> state, ListenableFuture<State.Success> future) {
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(future, "future");
        this.state = state;
        this.future = future;
    }
}
