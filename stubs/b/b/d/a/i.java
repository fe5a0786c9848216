// Stand-in for the HMS task implementation (b.b.d.a.i, the name the splash code uses for a
// com.huawei.hmf.tasks.Task). Every task here is already complete: it holds a result, or the
// exception it failed with, and a listener added to it is called at once.
package b.b.d.a;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;

public class i<TResult> extends Task<TResult> {
    private final TResult result;
    private final Exception exception;

    /** A null exception makes a successful task. */
    public i(TResult result, Exception exception) {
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
