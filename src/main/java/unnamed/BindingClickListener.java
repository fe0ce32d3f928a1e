package unnamed;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener of the generated bindings: ButterKnife's debouncing listener, so one click is
 * handled per frame. Subclasses implement doClick(View).
 */
public abstract class BindingClickListener extends DebouncingOnClickListener {
}
