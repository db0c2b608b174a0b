package loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/** Loads off the main thread once, then hands the kept result to later starts. */
public abstract class BackgroundTaskLoader<T> extends AsyncTaskLoader<T> {

    private T result;

    public BackgroundTaskLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(T data) {
        result = data;
        super.deliverResult(data);
    }
}
