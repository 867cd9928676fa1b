// Stand-in for Google Play services Tasks' Tasks: makes finished tasks for the other stand-ins.
package com.google.android.gms.tasks;

public final class Tasks {
    public static <T> Task<T> forResult(T result) {
        return new Task<>(true, false, result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Task<>(false, false, null, e);
    }
}
