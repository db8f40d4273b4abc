/*
 * Builds a fixed-size dialog around a shared layout with a title, a message, a replaceable content
 * area and a bottom bar of two buttons. Every constructor sets the content view, looks the views
 * up into the fields and then sizes the window, so the setters below work on fields filled at
 * construction. Subclasses and wrappers put their own view into the content area with setView and
 * choose which buttons to show.
 */
package com.tortafen.account.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.accountsystem.R;

public class BaseCustomDialog extends Dialog{

	RelativeLayout mLayoutContent;
	LinearLayout mLayoutBottom;
	TextView mTextViewTitle;
	ImageView mImageViewDividerTop;
	TextView mTextViewMessage;
	
	/**
	 * Window size in pixels, since Window.setLayout takes pixels; both initialize overloads apply
	 * it.
	 */
	public static final int DEFAULT_DIALOG_WIDTH = 650;
	public static final int DEFAULT_DIALOG_HEIGHT = 420;
	
	public BaseCustomDialog(Context context) {
		super(context);
		initialize();
	}
	
	public BaseCustomDialog(Context context, int theme) {
		super(context, theme);
		initialize();
	}
	
	/**
	 * The given layout must contain the same view ids as the default one. findViewById returns
	 * null for a missing id, and any setter that uses that field then throws.
	 */
	public BaseCustomDialog(Context context, int theme, int layout_id){
		super(context, theme);
		initialize(layout_id);
	}

	protected BaseCustomDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initialize();
	}
	
	protected void initialize() {
		setContentView(R.layout.dialog_custom_message);
		findViews();
		setWindowSize(DEFAULT_DIALOG_WIDTH, DEFAULT_DIALOG_HEIGHT);
	}
	
	protected void initialize(int layout_id) {
		setContentView(layout_id);
		findViews();
		setWindowSize(DEFAULT_DIALOG_WIDTH, DEFAULT_DIALOG_HEIGHT);
	}
	
	protected void findViews() {
		mLayoutContent		= (RelativeLayout) findViewById(R.id.linearlayout_content);
		mLayoutBottom 		= (LinearLayout) findViewById(R.id.linearlayout_bottom);
		mTextViewTitle 		= (TextView) findViewById(R.id.textview_title);
		mTextViewMessage 	= (TextView) findViewById(R.id.textView_message);
		mImageViewDividerTop= (ImageView) findViewById(R.id.imageView_divider_top);
	}
	
	public void setTitle(String title) {
		mTextViewTitle.setText(title);
	}
	
	public void disableTitle() {
		mTextViewTitle.setVisibility(View.GONE);
		mImageViewDividerTop.setVisibility(View.GONE);
	}
	
	@Override
	public void setTitle(int  titleId) {
		mTextViewTitle.setText(getContext().getString(titleId));
	}
	
	public void setMessage(String message) {
		mTextViewMessage.setText(message);
	}
	
	public void setMessage(int messageId) {
		mTextViewMessage.setText(getContext().getString(messageId));
	}
	
	public void setCustomViewMarginTop(int marginTop) {
		// The cast needs the content area's parent to be a RelativeLayout. Setting the params back
		// is what makes the new top margin take effect.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mLayoutContent.getLayoutParams();
	    params.topMargin = marginTop;
	    mLayoutContent.setLayoutParams(params);
	}
	
	public void setBottomButtonsGone() {
		mLayoutBottom.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mLayoutContent.getLayoutParams();
		// Drops the rule that keeps the content above the bottom bar, so the content is no longer
		// laid out against the hidden bar.
		params.removeRule(RelativeLayout.ABOVE);
	}
	
	public void setNegativeButton(CharSequence text, View.OnClickListener listener){
		
		// The button is looked up on each call. Calling this again replaces the label and the
		// listener, and the button is made visible.
		Button button = (Button)findViewById(R.id.button_negative);
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}
	
	public void setPositiveButton(CharSequence text, View.OnClickListener listener){
		
		Button button = (Button)findViewById(R.id.button_positive);
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}
	
	public void setPositiveButtonClickEnable(Boolean click) {
		Button button = (Button)findViewById(R.id.button_positive);
		button.setEnabled(click);
	}
	
	/**
	 * set dialog window's layout
	 * @param width
	 * @param height
	 * @return
	 */
	public Dialog setWindowSize(int width, int height){
		
		getWindow().setLayout(width, height);
		// Returns the dialog itself so calls can be chained.
		return this;
	}
	
	/**
	 * set custom view as dialog content.
	 * @param view
	 */
	public void setView(View view) {
		// Clears the old content, so the area holds only the newest view. That view is added at
		// full width and at its own height.
		mLayoutContent.removeAllViews();
		//set linear layout's params
		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutContent.addView(view, layout_params);
	} 
	
}
