package app.askquestion;

import android.content.Context;

import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;

import loader.BackgroundTaskLoader;

public class AsyncInputLoader<T> extends BackgroundTaskLoader<T> {
    private AsyncInputSource inputSource;
    private AsyncInputOperations operations;

    public AsyncInputLoader(Context context, AsyncInputSource inputSource, AsyncInputOperations operations) {
        super(context);
        this.inputSource = inputSource;
        this.operations = operations;
    }

    @Override
    public T loadInBackground() {
        return (T) inputSource.fetch(operations);
    }
}
