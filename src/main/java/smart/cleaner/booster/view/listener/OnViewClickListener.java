/*
 * Callback for a click, receiving only the clicked view.
 */
package smart.cleaner.booster.view.listener;

import android.view.View;

public interface OnViewClickListener {
    void onClick(View view);
}
