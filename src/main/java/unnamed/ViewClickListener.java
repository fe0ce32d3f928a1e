package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debouncing click listener whose clicks arrive in onViewClick(View).
 */
public abstract class ViewClickListener extends DebouncingOnClickListener {

    @Override
    public void doClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
