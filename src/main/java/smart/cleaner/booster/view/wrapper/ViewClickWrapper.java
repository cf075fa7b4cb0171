package smart.cleaner.booster.view.wrapper;

import android.view.View;

import smart.cleaner.booster.view.listener.OnViewClickListener;

/**
 * Wraps an OnViewClickListener with a string tag, passing each click straight to the wrapped
 * listener and exposing the tag only through getTag.
 */
public class ViewClickWrapper implements OnViewClickListener {

    private final String tag;
    private final OnViewClickListener listener;

    public ViewClickWrapper(String tag, OnViewClickListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public void onClick(View view) {
        listener.onClick(view);
    }

}
