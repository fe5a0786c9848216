// Stand-in for the HMS task factory (com.huawei.hmf.tasks.Tasks). Every task here is already
// complete: it holds a result, or the exception it failed with, and a listener added to it is
// called at once.
package com.huawei.hmf.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> fromResult(TResult result) {
        return new CompletedTask<>(result, null);
    }

    public static <TResult> Task<TResult> fromException(Exception exception) {
        return new CompletedTask<>(null, exception);
    }

    private static class CompletedTask<TResult> extends Task<TResult> {
        private final TResult result;
        private final Exception exception;

        /** A null exception makes a successful task. */
        CompletedTask(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public TResult getResult() {
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
            if (isSuccessful()) {
                listener.onSuccess(result);
            }
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(OnFailureListener listener) {
            if (!isSuccessful()) {
                listener.onFailure(exception);
            }
            return this;
        }
    }
}
