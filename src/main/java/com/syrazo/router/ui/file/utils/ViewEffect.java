/*
 * Static helpers that build the toasts and dialogs used by the file-sharing and router screens.
 * Every showToast variant goes through makeText, which puts the text into one inflated custom
 * layout. Most dialog factories inflate a layout, fill a CAlertDialog.Builder with title, body and
 * button texts, and register the caller's single OnPositiveClickListener for both buttons. They
 * return the built dialog without showing it, so the caller must call show(). The rename dialogs
 * attach a TextWatcher that switches the positive button through the builder, while
 * showVideoDialog is the one factory that shows its dialog itself.
 */
package com.syrazo.router.ui.file.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syrazo.router.R;
import com.syrazo.router.fileshare.FileItem;
import com.syrazo.router.widget.CustomProgressDialog;

/**
 * Has no fields and only static methods, so each call builds a new toast or dialog and nothing is
 * shared between calls.
 */
public class ViewEffect {
    // 短吐丝
    public static void showToast(Context context, int resId) {
        // Resolves the resource with getText rather than getString, so styled resource text keeps
        // its spans, then hands off to the CharSequence overload.
        showToast(context, context.getText(resId));
    }

    // 短吐丝
    public static void showToast(Context context, CharSequence text) {
        makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    // 长吐丝
    public static void showToastLong(Context context, int resId) {
        showToastLong(context, context.getText(resId));
    }

    // 长吐丝
    public static void showToastLong(Context context, CharSequence text) {
        makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the toast but does not show it; the message TextView must exist in
     * ui_transient_notification, or findViewById returns null and setText throws.
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        View v = View.inflate(context, R.layout.ui_transient_notification, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(text);

        Toast toast = new Toast(context);
        // Places the toast at the top, centred horizontally, shifted 100 pixels down from the top
        // edge instead of the default bottom position.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.setView(v);
        toast.setDuration(duration);

        return toast;
    }

    /**
     * Returns a progress dialog that back or an outside touch cannot dismiss; a back press is only
     * passed on to the caller's cancel listener.
     */
    public static CustomProgressDialog createQueryTipDialog(Context context,
                                                            String message, final DialogInterface.OnCancelListener listener) {
        CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(context);
        progressDialog.setMessage(message);
        // With cancelable false, the key listener below is the only path by which a back press
        // reaches the caller.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN calls onCancel once per press instead of again on
                // ACTION_UP; with a null listener the back key does nothing.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && listener != null) {
                    listener.onCancel(dialog);
                }
                // Returning false leaves the key unconsumed, but because the dialog is not
                // cancelable the default handling does not close it; the listener gets the dialog
                // and has to dismiss it itself.
                return false;
            }
        });
        return progressDialog;
    }

    /**
     * Reuses the rename layout as its body with an empty input and no watcher; the same listener
     * object receives clicks from both buttons.
     */
    public static Dialog showPromptDialog(Context context, int messageResid,
                                          OnPositiveClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.file_file_rename_dialog, null);

        CAlertDialog.Builder builder = new CAlertDialog.Builder(context)
                .setTitle(messageResid);
        builder.setView(view);

        builder.setPositiveButton(context.getText(R.string.confirm), listener);
        builder.setNegativeButton(context.getText(R.string.cancel), listener);

        return builder.create();
    }

    /**
     * Prefills the current name and keeps the positive button disabled until the text is non-empty
     * and different from that name.
     */
    public static Dialog createRenameDialog(Context context, int messageResid,
                                            String originName, OnPositiveClickListener listener) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.file_file_rename_dialog, null);

        String originNameinput;
        // Drops one trailing slash so a directory name such as "docs/" shows as "docs"; only one
        // slash goes, so "a//" becomes "a/", and a null originName throws here.
        if (originName.endsWith("/")) {
            originNameinput = originName.substring(0, (originName.length() - 1));
        } else {
            originNameinput = originName;
        }
        // Final copy of the displayed name so the anonymous watcher can compare against it.
        final String s1 = originNameinput;
        EditText et = (EditText) view.findViewById(R.id.rename);
        // The text is set before the watcher is added, so this prefill does not run
        // afterTextChanged.
        et.setText(originNameinput);

        final CAlertDialog.Builder builder = new CAlertDialog.Builder(context).setTitle(messageResid);
        builder.setView(view);
        builder.setPositiveButton(context.getText(R.string.btn_positive), listener);
        builder.setNegativeButton(context.getText(R.string.btn_negative), listener);

        TextWatcher renameTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.i("tag", "onTextChanged");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                Log.i("tag", "beforeTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Net result: enabled only when the text is non-empty and not equal to s1. With
                // original "a.txt", typing "a.tx" enables, clearing to "" disables, and typing
                // back to "a.txt" disables; whitespace-only text counts as non-empty here.
                if (s.toString() != null && s.toString().equals(s1)) {
                    builder.setPositiveButtonIsEnabled(false);
                } else {
                    if (s.toString() != null && !s.toString().equals("")) {
                        if (s.toString().equals(s1)) {
                            builder.setPositiveButtonIsEnabled(false);
                        } else {
                            builder.setPositiveButtonIsEnabled(true);
                        }
                    } else {
                        builder.setPositiveButtonIsEnabled(false);
                    }
                }

            }
        };
        et.addTextChangedListener(renameTextWatcher);

        Dialog dialog = builder.create();
        // Starts disabled because the prefilled text equals the original name and the watcher has
        // not yet run; this is applied after create().
        builder.setPositiveButtonIsEnabled(false);

        return dialog;
    }

    /**
     * Same prefill and slash stripping as createRenameDialog, with different button labels and a
     * looser rule: any text containing a non-space character enables the positive button, even the
     * unchanged name. The initial button state is not set here.
     */
    public static Dialog createRenameDialogForJLJC(Context context, int messageResid,
                                                   String originName, OnPositiveClickListener listener) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.file_file_rename_dialog, null);

        String originNameinput;
        if (originName.endsWith("/")) {
            originNameinput = originName.substring(0, (originName.length() - 1));
        } else {
            originNameinput = originName;
        }

        EditText et = (EditText) view.findViewById(R.id.rename);
        et.setText(originNameinput);

        final CAlertDialog.Builder builder = new CAlertDialog.Builder(context).setTitle(messageResid);
        builder.setView(view);
        builder.setPositiveButton(context.getText(R.string.btn_positive_jljc), listener);
        builder.setNegativeButton(context.getText(R.string.btn_negative_jljc), listener);

        TextWatcher renameTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.i("tag", "onTextChanged");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                Log.i("tag", "beforeTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // trim() makes input such as "   " count as empty, which disables the button,
                // while "a.txt" left unchanged stays enabled.
                if (s.toString() != null && !s.toString().trim().equals("")) {
                    builder.setPositiveButtonIsEnabled(true);
                } else {
                    builder.setPositiveButtonIsEnabled(false);
                }
            }
        };
        et.addTextChangedListener(renameTextWatcher);

        Dialog dialog = builder.create();

        return dialog;
    }

    /**
     * Plain title-and-message confirmation dialog, with the same listener registered on both
     * buttons.
     */
    public static Dialog createComfirDialog(Context context, int title, int messageResid,
                                            OnPositiveClickListener listener) {
        CAlertDialog.Builder builder = new CAlertDialog.Builder(context);
        // The dialog from this first create() is discarded; the one returned is built by the
        // second create() after both buttons are set.
        builder.setTitle(title)
                .setMessage(messageResid)
                .create();
        builder.setPositiveButton(context.getString(
                R.string.btn_positive), listener);
        builder.setNegativeButton(context.getString(
                R.string.btn_negative), listener);

        return builder.create();
    }

    /**
     * Body identical to createComfirDialog, so both return the same kind of dialog for the same
     * arguments.
     */
    public static Dialog showDoubleBtnDialog(Context context, int title, int messageResid,
                                             OnPositiveClickListener listener) {
        CAlertDialog.Builder builder = new CAlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(messageResid)
                .create();
        builder.setPositiveButton(context.getString(
                R.string.btn_positive), listener);
        builder.setNegativeButton(context.getString(
                R.string.btn_negative), listener);

        return builder.create();
    }

    /**
     * Progress dialog whose counter text starts at zero of MaxValue; for example, MaxValue 12
     * shows "0/12" in tvNumber.
     */
    public static Dialog createCustProgressDialog(Context context, int title, int MaxValue, OnPositiveClickListener listener,
                                                  DialogInterface.OnCancelListener cancelListner) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cust_progress, null);

        CAlertDialog.Builder builder = new CAlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(view);
        builder.setPositiveButton(context.getString(R.string.btn_hide), listener);
        builder.setNegativeButton(context.getString(R.string.btn_negative), listener);
        // Cancellation goes to this separate listener, while the hide and cancel buttons both go
        // to the click listener.
        builder.setOnCancelListener(cancelListner);

        TextView tv = (TextView) view.findViewById(R.id.tvNumber);
        tv.setText("0/" + MaxValue);

        Dialog dialog = builder.create();
        // Applied after create(), in the same order the rename dialog uses for its button state.
        builder.setPositiveButtonHide();
        return dialog;
    }

    /**
     * Uses the platform AlertDialog rather than CAlertDialog, with fixed title and button texts;
     * the only button just dismisses.
     */
    public static AlertDialog showText(String str, Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("温馨提示");
        builder.setMessage(str);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Sets no dialog buttons, so the user's choice reaches the caller only through the radio-group
     * and checkbox listeners and the cancel listener.
     */
    public static Dialog createTheDialog(Context context, int titleId,
                                         DialogInterface.OnCancelListener cancelListner,
                                         RadioGroup.OnCheckedChangeListener onCheckedChange,
                                         CompoundButton.OnCheckedChangeListener onCheckedChange2) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.has_same_file_check, null);
        CAlertDialog dialog = new CAlertDialog.Builder(context)
                .setView(view).setTitle(titleId)
                .setOnCancelListener(cancelListner)
                .create();
        RadioGroup rg = (RadioGroup) view
                .findViewById(R.id.whichOperation);
        // Listeners are attached after create(); this still works because this view object is the
        // one placed in the dialog.
        rg.setOnCheckedChangeListener(onCheckedChange);
        CheckBox cb = (CheckBox) view.findViewById(R.id.doitasSame);
        cb.setOnCheckedChangeListener(onCheckedChange2);
        return dialog;
    }

    /**
     * Read-only property sheet filled from one FileItem; its single button only dismisses.
     */
    public static Dialog createPropertyDialog(Context context, int titleId, FileItem fileItem) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.file_file_read_property, null);

        CAlertDialog.Builder builder = new CAlertDialog.Builder(context);

        TextView tvFileName, tvFileType, tvFilePath, tvFileSize, tvModifyDate,
                tvCanWrite, tvCanRead;
        builder.setView(view).setTitle(titleId);

        tvFileName = (TextView) view.findViewById(R.id.fileName);
        tvFileType = (TextView) view.findViewById(R.id.fileType);
        tvFilePath = (TextView) view.findViewById(R.id.filePath);

        tvFileSize = (TextView) view.findViewById(R.id.fileSize);
        // A size of zero or less shows the fixed unknown-size text; for example, 2048 is formatted
        // by Helper.formatFromSize instead.
        tvFileSize.setText(fileItem.getFileSize() > 0? Helper.formatFromSize(fileItem.getFileSize()) : "未知大小");

        tvModifyDate = (TextView) view.findViewById(R.id.modifyDate);
        tvCanWrite = (TextView) view.findViewById(R.id.canWrite);
        tvCanRead = (TextView) view.findViewById(R.id.canRead);

        tvFileName.setText(fileItem.getFileName());
        // Type and the write and read flags arrive as string resource ids resolved here, so an
        // invalid id makes getString throw.
        tvFileType.setText(context.getString(fileItem.getTypeResId()));
        // The path row shows the parent location, not the full path of the item.
        tvFilePath.setText(fileItem.getParent());
        tvModifyDate.setText(fileItem.getModifyDateString());
        tvCanWrite.setText(context.getString(fileItem.getCanWriteResId()));
        tvCanRead.setText(context.getString(fileItem.getCanReadResId()));

        builder.setPositiveButton("知道了!",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        return builder.create();

    }

    /**
     * Has no body view; the title resource carries the whole message, with connect and cancel
     * buttons.
     */
    public static Dialog showConRouterTipDialog(Context context, int messageResid,
                                                OnPositiveClickListener listener) {
        CAlertDialog.Builder builder = new CAlertDialog.Builder(context)
                .setTitle(messageResid);
        builder.setPositiveButton(context.getText(R.string.btn_connect), listener);
        builder.setNegativeButton(context.getText(R.string.cancel), listener);
        return builder.create();
    }

    public static Dialog showConRouterListDialog(Context context, int messageResid,
                                                 OnPositiveClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.con_router_list_dialog, null);

        CAlertDialog.Builder builder = new CAlertDialog.Builder(context).setTitle(messageResid);
        builder.setView(view);

        builder.setPositiveButton(context.getText(R.string.confirm), listener);
        builder.setNegativeButton(context.getText(R.string.cancel), listener);

        return builder.create();
    }

    public static Dialog showConRouterLoginDialog(Context context, int messageResid,
                                                  OnPositiveClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.con_router_login_dialog, null);

        CAlertDialog.Builder builder = new CAlertDialog.Builder(context).setTitle(messageResid);
        builder.setView(view);

        builder.setPositiveButton(context.getText(R.string.confirm), listener);
        builder.setNegativeButton(context.getText(R.string.cancel), listener);

        return builder.create();
    }

    /**
     * Both button texts are empty strings, but the listener is still registered for both buttons
     * on this builder.
     */
    public static Dialog showSelecCamerDialog(Context context, int messageResid,
                                              OnPositiveClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_select_camer, null);

        AlertDialogSelectCamer.Builder builder = new AlertDialogSelectCamer.Builder(context);
        builder.setView(view);

        builder.setPositiveButton("", listener);
        builder.setNegativeButton("", listener);

        return builder.create();
    }

    /**
     * Unlike the other factories, this shows the dialog at once and returns it already visible.
     */
    public static Dialog showVideoDialog(final Context ctx,
                                         final OnPositiveClickListener positiveListener) {

        final AlertDialog dialog = new AlertDialog.Builder(ctx)
                .create();
        // show() has to come before window.setContentView, because AlertDialog installs its own
        // content on first show, which would replace a layout set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_video);// 为确认框设置内容,

        Button btnKnown = (Button) window.findViewById(R.id.btn_known);
        btnKnown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only btn_known is wired; it reports BUTTON_POSITIVE to the listener but does not
                // dismiss the dialog, so closing it is left to the listener or the back key.
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                }
            }
        });
        return dialog;
    }
}
