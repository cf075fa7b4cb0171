/*
 * Callback for a click on a view that stands for a Parcelable item, handed over together with the
 * view.
 */
package smart.cleaner.booster.view.listener;

import android.os.Parcelable;
import android.view.View;

public interface OnParcelableClickListener {
    void onClick(View view, Parcelable parcelable);
}
