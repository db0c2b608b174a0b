/*
 * Runs the given input source's fetch with the stored operations on a background thread and
 * returns the result, cast to the loader's type.
 */
package app.askquestion;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;

public class AsyncInputLoader<T> extends AsyncTaskLoader<T> {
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
