/*
 * Wraps a title-less Dialog that the constructor builds once, with the cancelable flag taken from
 * the caller; show and hide reuse that same Dialog.
 */
package com.gm.ultraspeed.customConponent.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import com.gm.ultraspeed.R;

/**
 * 弹出一个恢复购买的对话框
 */
public class ResumeDialog {
	private Context mContext;
	private Dialog resumeDialog;
	private boolean mCancancel;

	public ResumeDialog(Context context,boolean cancel) {
		this.mContext = context;
		mCancancel = cancel;
		createProgressDialog();
	}

	public void show(){
		resumeDialog.show();
	}
	
	public void hide(){
		resumeDialog.dismiss();
	}
	
	/**
	 * Only the resumePurchase LinearLayout from the inflated view becomes the content. It is sized
	 * to the updateDialog_width dimension in pixels and full height.
	 */
	private void createProgressDialog(){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.resume_dialog, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.resumePurchase);
		resumeDialog = new Dialog(mContext);
		resumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		resumeDialog.setCancelable(mCancancel);		
		resumeDialog.setContentView(layout, new LinearLayout.LayoutParams(mContext.getResources().getDimensionPixelOffset(R.dimen.updateDialog_width), LayoutParams.MATCH_PARENT));
	}
}
