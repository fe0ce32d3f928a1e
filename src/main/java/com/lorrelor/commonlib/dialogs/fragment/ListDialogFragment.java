package com.lorrelor.commonlib.dialogs.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import unnamed.DialogButtonListener;

/**
 * A list dialog. The chosen item goes to the host activity's
 * DialogButtonListener.onListItemSelected with the dialog's request code: at once on a tap in a
 * plain list, or on the confirm button in single-choice mode (choice mode 1), with the checked
 * item. Everything it shows lives in its arguments, so it survives re-creation.
 */
public class ListDialogFragment extends DialogFragment {
    public static final String TAG = "ListDialogFragment";
    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;

    public static final String ARG_TITLE = "title";
    public static final String ARG_ITEMS = "items";
    public static final String ARG_REQUEST_CODE = "request_code";
    public static final String ARG_CHOICE_MODE = "choice_mode";
    public static final String ARG_CONFIRM_TEXT = "confirm_text";
    public static final String ARG_CHECKED_ITEMS = "checked_items";
    public static final String STATE_CHECKED = "checked_position";

    /**
     * The checked position in single-choice mode, -1 when none.
     */
    public int checkedPosition = -1;

    public static ListDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new ListDialogBuilder(context, fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final String[] items = args.getStringArray(ARG_ITEMS) != null ? args.getStringArray(ARG_ITEMS) : new String[0];
        final int requestCode = args.getInt(ARG_REQUEST_CODE);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        CharSequence title = args.getCharSequence(ARG_TITLE);
        if (title != null) {
            builder.setTitle(title);
        }
        if (args.getInt(ARG_CHOICE_MODE) == CHOICE_MODE_SINGLE) {
            if (savedInstanceState != null) {
                checkedPosition = savedInstanceState.getInt(STATE_CHECKED, -1);
            } else {
                int[] checked = args.getIntArray(ARG_CHECKED_ITEMS);
                checkedPosition = checked != null && checked.length > 0 ? checked[0] : -1;
            }
            if (checkedPosition < 0 || checkedPosition >= items.length) {
                checkedPosition = -1;
            }
            builder.setSingleChoiceItems(items, checkedPosition, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkedPosition = which;
                }
            });
            int confirmText = args.getInt(ARG_CONFIRM_TEXT);
            builder.setPositiveButton(confirmText != 0 ? confirmText : android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming with nothing checked reports nothing.
                    if (checkedPosition >= 0) {
                        notifyItemSelected(items[checkedPosition], checkedPosition, requestCode);
                    }
                }
            });
        } else {
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyItemSelected(items[which], which, requestCode);
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CHECKED, checkedPosition);
    }

    public final void notifyItemSelected(CharSequence text, int position, int requestCode) {
        if (getActivity() instanceof DialogButtonListener) {
            ((DialogButtonListener) getActivity()).onListItemSelected(text, position, requestCode);
        }
    }

    /**
     * Collects the dialog's arguments; show() adds the fragment to the given FragmentManager. The
     * context is not kept: the dialog takes its own from its host activity.
     */
    public static class ListDialogBuilder {
        public FragmentManager fragmentManager;
        public Bundle args = new Bundle();

        public ListDialogBuilder(Context context, FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public ListDialogBuilder setTitle(CharSequence title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public ListDialogBuilder setItems(String[] items) {
            args.putStringArray(ARG_ITEMS, items);
            return this;
        }

        public ListDialogBuilder setRequestCode(int requestCode) {
            args.putInt(ARG_REQUEST_CODE, requestCode);
            return this;
        }

        /**
         * CHOICE_MODE_NONE (0): a tap chooses; CHOICE_MODE_SINGLE (1): radio items and a confirm
         * button.
         */
        public ListDialogBuilder setChoiceMode(int choiceMode) {
            args.putInt(ARG_CHOICE_MODE, choiceMode);
            return this;
        }

        public ListDialogBuilder setConfirmButtonText(int resId) {
            args.putInt(ARG_CONFIRM_TEXT, resId);
            return this;
        }

        /**
         * In single-choice mode the first entry is checked when the dialog opens.
         */
        public ListDialogBuilder setCheckedItems(int[] checkedItems) {
            args.putIntArray(ARG_CHECKED_ITEMS, checkedItems);
            return this;
        }

        public ListDialogFragment show() {
            ListDialogFragment fragment = new ListDialogFragment();
            fragment.setArguments(new Bundle(args));
            fragment.show(fragmentManager, TAG);
            return fragment;
        }
    }
}
