/*
 * Shows a rename prompt with a single-line field, prefilled with the current name and limited to
 * 30 characters. The outcome goes to one listener: doPositiveClick with the edited text, or
 * doNegativeClick. newInstance reuses a single static instance and swaps in new arguments on each
 * call, and getInstance returns the last one created. The mHandled flag lets each shown dialog
 * notify the listener at most once, whether it ends by a button, by a cancel or by any other
 * dismissal.
 */
package com.android.launcher2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import com.android.launcher.R;

import java.util.EventListener;

/**
 * フォルダ名称変更用のダイアログ.
 */
public class FolderRenameDialog extends DialogFragment {
    public static final int POSITIVE_BUTTON_ADD = 1;
    public static final int NEGATIVE_BUTTON_ADD = 2;
    /**
     * 最大文字数.
     */
    private static final int FOLDER_NAME_MAX_SIZE = 30;
    /**
     * シングルトンインスタンス.
     */
    private static FolderRenameDialog mInstance = null;
    /**
     * Context.
     */
    private static Context mContext = null;
    /**
     * リスナ.
     */
    private FolderRenameDialogListener mListener = null;
    /**
     * 入力エリア.
     */
    private EditText mEdit = null;
    /**
     * ボタン押下またはキャンセルでリスナ通知済みか.
     */
    private boolean mHandled = false;

    /**
     * 新しいインスタンスを生成する.
     *
     * @param context
     *            context
     * @param name
     *            フォルダ名
     * @return フォルダ名称変更用ダイアログ
     */
    public static FolderRenameDialog
            newInstance(Context context, String name) {
        // Only the first call constructs the fragment; later calls reuse it and replace its
        // arguments and stored context, while any listener set earlier stays in place.
        if (mInstance == null) {
            mInstance = new FolderRenameDialog();
        }
        mContext = context;
        Bundle arguments = new Bundle();
        arguments.putString("name", name);
        mInstance.setArguments(arguments);
        return mInstance;
    }

    /**
     * 初期化済のインスタンスを取得する.
     *
     * @return 初期化済のインスタンス.
     */
    public static FolderRenameDialog getInstance() {
        return mInstance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String name = getArguments().getString("name");
        // Reset for each created dialog so that a reused instance reports again for this showing.
        mHandled = false;

        // 最大文字数セット
        InputFilter[] filter = {new InputFilter.LengthFilter(FOLDER_NAME_MAX_SIZE)};

        // 入力エリアセット
        mEdit = new EditText(getActivity());
        mEdit.setText(name);
        mEdit.setSingleLine(true);
        mEdit.setFilters(filter);
        // Selecting all lets typing replace the old name at once.
        mEdit.selectAll();

        // アラートダイアログセット
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.rename_folder_title));
        alert.setView(mEdit);
        alert.setPositiveButton(getString(R.string.rename_action),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before dismiss so the onDismiss that follows does not report a
                        // second, negative result.
                        mHandled = true;
                        if (mListener != null) {
                            // The text is read when the button is clicked, and the filter has
                            // already cut it to at most 30 characters.
                            String name = mEdit.getText().toString();
                            mListener.doPositiveClick(name);
                        }
                        dismiss();
                    }
                });
        alert.setNegativeButton(getString(R.string.cancel_action),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHandled = true;
                        if (mListener != null) {
                            mListener.doNegativeClick();
                        }
                        dismiss();
                    }
                });
        return alert.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the context and view references so the static instance does not keep them after
        // detaching.
        mContext = null;
        mEdit = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel is also followed by onDismiss; setting the flag here keeps doNegativeClick to a
        // single call.
        mHandled = true;
        if (mListener != null) {
            mListener.doNegativeClick();
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Covers a dismissal with no button or cancel, such as a dismiss called from code, and
        // reports it as negative.
        if (!mHandled && mListener != null) {
            mListener.doNegativeClick();
        }
        super.onDismiss(dialog);
    }

    /**
     * リスナをセットする.
     *
     * @param listener
     *            リスナ
     */
    public void setDialogListener(FolderRenameDialogListener listener) {
        // Only one listener is kept; a new one replaces the old.
        mListener = listener;
    }

    /**
     * リスナを削除する.
     */
    public void removeDialogListener() {
        mListener = null;
    }

    /**
     * ダイアログリスナ.
     */
    public interface FolderRenameDialogListener extends EventListener {

        /**
         * ポジティブボタン押下時のイベントを取得する.
         *
         * @param name
         *            入力されたフォルダ名
         */
        void doPositiveClick(String name);

        /**
         * ネガティブボタン押下時のイベントを取得する.
         */
        void doNegativeClick();

    }
}
