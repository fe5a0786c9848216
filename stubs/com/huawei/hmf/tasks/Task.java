// Stand-in for the HMS task API (com.huawei.hmf.tasks.Task): the result of a call to an HMS
// service. Tasks makes the ones here, each already complete.
package com.huawei.hmf.tasks;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
