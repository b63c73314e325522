/*
 * Dialog helpers. The static ones build a loading dialog and a gallery-or-camera picker, while the
 * instance ones, bound to the activity passed to the constructor, build confirmation and exit
 * prompts on top of AlertDialog. The picker starts its activities for a result with
 * IMAGE_REQUEST_CODE or CAMERA_REQUEST_CODE, so the caller's onActivityResult has to tell the two
 * apart. The confirmation prompt cannot be cancelled with the back key, while the exit prompt can.
 */
package com.beltevan.jiuze.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.common.ExitApp;

import java.io.File;

/**
 * 常用对话框：加载中、选图片、提示、退出
 */
public class DialogUtil {

	/** 相册选图的请求码 */
	public static final int IMAGE_REQUEST_CODE = 0;
	/** 拍照的请求码 */
	public static final int CAMERA_REQUEST_CODE = 1;

	/**
	 * The host activity on which commonDialog2 and showInfoExit build their dialogs.
	 */
	private Activity activity;

	public DialogUtil(Activity activity) {
		this.activity = activity;
	}

	public interface DialogCallBack {
		public void resulthandlerI(int tag);
	}

	/**
	 * 显示加载对话框
	 *
	 * @param msg 提示文字，null 或 "" 时用默认文字
	 */
	public static Dialog loadingDialog(Context context, String msg, boolean cancelable) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		TextView tv_msg = (TextView) view.findViewById(R.id.loading_msg);
		if (msg == null || msg.equals("")) {
			tv_msg.setText(R.string.infra_loading);
		} else {
			tv_msg.setText(msg);
		}
		Dialog dialog = new Dialog(context, R.style.InfraDialogStyle);
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		// The dialog is already showing when it is returned, and the caller keeps the reference so
		// it can dismiss the dialog later.
		dialog.show();
		return dialog;
	}

	/**
	 * 选择相册或拍照，结果在 onActivityResult：相册 0，拍照 1（存为 getTakepicPath()/picname）
	 */
	public static void getpicDialog(final Activity activity, final String picname) {
		// Both rows are blue, and the sheet can also be closed with the back key or by touching
		// outside it.
		new ActionSheetDialog(activity).builder().setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem(activity.getString(R.string.infra_pic_gallery), ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(Intent.ACTION_PICK, null);
								intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
								// The result arrives in the activity's onActivityResult with
								// request code 0, and the chosen image's URI is in the data
								// intent.
								activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
							}
						})
				.addSheetItem(activity.getString(R.string.infra_pic_camera), ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								File dir = new File(FileUtil.getTakepicPath());
								// Makes sure the folder exists before the camera app writes into
								// it; mkdirs just returns false when the folder is already there.
								dir.mkdirs();
								// EXTRA_OUTPUT makes the camera save the photo to this file, so
								// after request code 1 the caller reads it from
								// getTakepicPath()/picname.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, picname)));
								activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
							}
						}).show();
	}

	/**
	 * 提示框，点确定回调 resulthandlerI(tag)
	 *
	 * @param cancelText 取消按钮文字，null 时只有确定按钮
	 * @param content    附加在消息下一行的文字，可为 null
	 */
	public void commonDialog2(final int tag, String title, String cancelText, String sureText,
			String content, String message, final DialogCallBack callBack) {
		String msg = message == null ? "" : message;
		if (content != null && !content.equals("")) {
			// The content goes on its own line below the message. For example, message "Saved"
			// with content "OK" gives "Saved\nOK", while empty content adds nothing.
			msg = msg + "\n" + content;
		}
		AlertDialog dialog = new AlertDialog(activity).builder().setCancelable(false).setMsg(msg);
		// setMsg always makes the message visible, so show() never adds a default title, and a
		// null title therefore means no title row at all.
		if (title != null) {
			dialog.setTitle(title);
		}
		// A null sureText becomes an empty string, which AlertDialog replaces with its default
		// confirm text. The button dismisses the dialog after the callback runs.
		dialog.setPositiveButton(sureText == null ? "" : sureText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.resulthandlerI(tag);
				}
			}
		});
		// A null cancelText gives a single confirm button, while an empty string still adds a
		// cancel button with the default text. That button only dismisses the dialog.
		if (cancelText != null) {
			dialog.setNegativeButton(cancelText, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		dialog.show();
	}

	/**
	 * 询问后退出应用
	 */
	public void showInfoExit() {
		new AlertDialog(activity).builder().setCancelable(true).setMsg(activity.getString(R.string.infra_exit_ask))
				.setPositiveButton("", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the activities that ExitApp tracks and then finishes the host
						// activity directly.
						ExitApp.getInstance().finishAllActivity();
						activity.finish();
					}
				}).setNegativeButton("", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

}
