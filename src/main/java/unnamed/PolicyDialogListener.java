package unnamed;

/**
 * Button callbacks of a TipDialogs dialog, implemented by the activity that shows it. Each one
 * gets the request code the dialog was built with.
 */
public interface PolicyDialogListener {
    public void onPositiveClick(int requestCode);

    public void onNegativeClick(int requestCode);

    public void onNeutralClick(int requestCode);
}
