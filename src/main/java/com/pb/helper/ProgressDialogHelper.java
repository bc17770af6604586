/*
 * Builds non-cancelable AlertDialogs themed with R.style.dialog and pulls the AnimationDrawable
 * out of a shown dialog. Both factory methods build the same dialog and set no content, so a
 * caller must give the dialog content holding the dialog_rotate_drawable ImageView before calling
 * getAnimationDrawable.
 */
package com.pb.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.pb.itisforlife.R;

/**
 * 自定义进度旋转框帮助类
 * 
 */
public class ProgressDialogHelper {

	
	/** 产生一个没有转动圆圈的框框 */
	public static Dialog craeteDialog(Context context) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.dialog);
		builder.setCancelable(false);
		return builder.create();
	}

	/** 创建进度 */
	public static Dialog craeteProgressDialog(Context context, boolean isShow) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.dialog);
		
		builder.setCancelable(false);
		
		return builder.create();
	}
	
	/**
	 * 
	 * 获取 加载中 字图片
	 * 
	 */
	public static AnimationDrawable getAnimationDrawable(Dialog dialog) {
		// The lookup goes through the decor view, so the dialog must already be shown with that
		// content; if the view is absent or its drawable is not an AnimationDrawable, the next
		// line throws.
		ImageView rotatePicture = (ImageView) dialog.getWindow().getDecorView()
				.findViewById(R.id.dialog_rotate_drawable);
		return (AnimationDrawable) rotatePicture.getDrawable();
	}
	
}
