/*
 * Combines the AddFilesTask and Callback contracts with a get returning an untyped value.
 */
package app.contract;

import app.callbacks.Callback;

public interface ValueSupplier extends AddFilesTask, Callback {
    Object get();
}
