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
 * A single-choice list dialog. On the confirm button the checked item goes to the host activity's
 * DialogButtonListener.onListItemSelected with the dialog's request code. Everything it shows
 * lives in its arguments.
 */
public class ListDialogFragment extends DialogFragment {
    public static final String TAG = "ListDialogFragment";

    public static final String ARG_TITLE = "title";
    public static final String ARG_ITEMS = "items";
    public static final String ARG_REQUEST_CODE = "request_code";
    public static final String ARG_CONFIRM_TEXT = "confirm_text";
    public static final String ARG_CHECKED_ITEMS = "checked_items";

    /**
     * The checked position; the caller's checked item until another is tapped.
     */
    public int checkedPosition = -1;

    public static ListDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new ListDialogBuilder(context, fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final String[] items = args.getStringArray(ARG_ITEMS);
        final int requestCode = args.getInt(ARG_REQUEST_CODE);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(args.getCharSequence(ARG_TITLE));
        checkedPosition = args.getIntArray(ARG_CHECKED_ITEMS)[0];
        builder.setSingleChoiceItems(items, checkedPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkedPosition = which;
            }
        });
        builder.setPositiveButton(args.getInt(ARG_CONFIRM_TEXT), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((DialogButtonListener) requireActivity()).onListItemSelected(items[checkedPosition], checkedPosition, requestCode);
            }
        });
        return builder.create();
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
         * Single choice (ListView.CHOICE_MODE_SINGLE) is the only mode, and the one every caller
         * passes, so nothing is kept.
         */
        public ListDialogBuilder setChoiceMode(int choiceMode) {
            return this;
        }

        public ListDialogBuilder setConfirmButtonText(int resId) {
            args.putInt(ARG_CONFIRM_TEXT, resId);
            return this;
        }

        /**
         * The first entry is checked when the dialog opens.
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
