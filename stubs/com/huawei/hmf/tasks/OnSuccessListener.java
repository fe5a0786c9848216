// Stand-in for the HMS task API's success callback (com.huawei.hmf.tasks.OnSuccessListener).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
