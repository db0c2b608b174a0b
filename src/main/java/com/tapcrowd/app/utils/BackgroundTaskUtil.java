package com.tapcrowd.app.utils;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Runs a listener's task on a worker thread; it hears of the start and the outcome on the main thread. */
public final class BackgroundTaskUtil {

    public interface TaskListener {
        void onTaskStarted(String task);

        Object runBackgroundTask(String task, Object param);

        void onTaskSuccess(String task, Object result);

        void onTaskError(String task, Object result);
    }

    private static final Executor WORKER = Executors.newSingleThreadExecutor();

    private BackgroundTaskUtil() {
    }

    public static void run(Fragment fragment, TaskListener listener, String task, Object param) {
        runWithProgress(fragment, listener, task, param, null);
    }

    /** As run, with a progress dialog showing the message until the task ends. */
    public static void runWithProgress(Fragment fragment, TaskListener listener, String task, Object param, String message) {
        ProgressDialog dialog = message == null ? null : ProgressDialog.show(fragment.getActivity(), null, message);
        Handler main = new Handler(Looper.getMainLooper());
        listener.onTaskStarted(task);
        WORKER.execute(() -> {
            try {
                Object result = listener.runBackgroundTask(task, param);
                main.post(() -> listener.onTaskSuccess(task, result));
            } catch (RuntimeException e) {
                main.post(() -> listener.onTaskError(task, e));
            } finally {
                if (dialog != null) {
                    main.post(dialog::dismiss);
                }
            }
        });
    }
}
