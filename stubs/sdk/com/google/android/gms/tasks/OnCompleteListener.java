// Stand-in for Google Play services tasks (a Google library, not rebuilt): the completion listener.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
