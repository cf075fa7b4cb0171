package smart.cleaner.booster.view.wrapper;

import android.os.Parcelable;
import android.view.View;

import smart.cleaner.booster.view.listener.OnParcelableClickListener;

/**
 * Forwards each click with its parcelable to the wrapped listener; the tag is stored but never
 * read here.
 */
public class ParcelableClickWrapper implements OnParcelableClickListener {
    private final OnParcelableClickListener listener;
    private final String tag;

    public ParcelableClickWrapper(String tag, OnParcelableClickListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public void onClick(View view, Parcelable parcelable) {
        listener.onClick(view, parcelable);
    }

}
