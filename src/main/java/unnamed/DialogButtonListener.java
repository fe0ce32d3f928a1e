package unnamed;

/**
 * Callback of a ListDialogFragment, implemented by the activity that shows it.
 */
public interface DialogButtonListener {
    /**
     * @param text        the chosen item's text
     * @param position    its position in the list
     * @param requestCode the request code the dialog was built with
     */
    public void onListItemSelected(CharSequence text, int position, int requestCode);
}
