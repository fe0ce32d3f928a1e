package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A confirm dialog: optional title, message, positive and negative buttons. A button click goes
 * to the host activity's PolicyDialogListener with the dialog's request code. The host is found
 * through the fragment, since callers may pass a context other than the activity. Everything it
 * shows lives in its arguments, so it survives re-creation.
 */
public class TipDialogs extends DialogFragment {
    public static final String TAG = "TipDialogs";

    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";
    public static final String ARG_POSITIVE = "positive_text";
    public static final String ARG_NEGATIVE = "negative_text";
    public static final String ARG_REQUEST_CODE = "request_code";

    public static TipDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new TipDialogBuilder(context, fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final int requestCode = args.getInt(ARG_REQUEST_CODE);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // A text id of 0 means the part was not set and is left out.
        if (args.getInt(ARG_TITLE) != 0) {
            builder.setTitle(args.getInt(ARG_TITLE));
        }
        if (args.getInt(ARG_MESSAGE) != 0) {
            builder.setMessage(args.getInt(ARG_MESSAGE));
        }
        if (args.getInt(ARG_POSITIVE) != 0) {
            builder.setPositiveButton(args.getInt(ARG_POSITIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PolicyDialogListener listener = getListener();
                    if (listener != null) {
                        listener.onPositiveClick(requestCode);
                    }
                }
            });
        }
        if (args.getInt(ARG_NEGATIVE) != 0) {
            builder.setNegativeButton(args.getInt(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PolicyDialogListener listener = getListener();
                    if (listener != null) {
                        listener.onNegativeClick(requestCode);
                    }
                }
            });
        }
        return builder.create();
    }

    /**
     * The host activity when it listens, else null.
     */
    public final PolicyDialogListener getListener() {
        if (getActivity() instanceof PolicyDialogListener) {
            return (PolicyDialogListener) getActivity();
        }
        return null;
    }

    /**
     * Collects the dialog's arguments; show() adds the fragment to the given FragmentManager. The
     * context is not kept: the dialog takes its own from its host activity.
     */
    public static class TipDialogBuilder {
        public FragmentManager fragmentManager;
        public Bundle args = new Bundle();

        public TipDialogBuilder(Context context, FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public TipDialogBuilder setTitle(int resId) {
            args.putInt(ARG_TITLE, resId);
            return this;
        }

        public TipDialogBuilder setMessage(int resId) {
            args.putInt(ARG_MESSAGE, resId);
            return this;
        }

        public TipDialogBuilder setPositiveButtonText(int resId) {
            args.putInt(ARG_POSITIVE, resId);
            return this;
        }

        public TipDialogBuilder setNegativeButtonText(int resId) {
            args.putInt(ARG_NEGATIVE, resId);
            return this;
        }

        /**
         * Handed back with each click; 0 when not set.
         */
        public TipDialogBuilder setRequestCode(int requestCode) {
            args.putInt(ARG_REQUEST_CODE, requestCode);
            return this;
        }

        public TipDialogs show() {
            TipDialogs dialog = new TipDialogs();
            dialog.setArguments(new Bundle(args));
            dialog.show(fragmentManager, TAG);
            return dialog;
        }
    }
}
