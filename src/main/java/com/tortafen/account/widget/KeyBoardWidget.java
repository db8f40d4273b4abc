/*
 * Lays out a numeric keypad from a layout resource and turns presses into calls on a
 * KeyboardPressListener. setup inflates the keypad, then walks its rows and gives each Button a
 * click handler. A button with no tag sends its label text as input, while a tagged button is
 * matched against the clear and back key strings. The listener is held in one field and must be
 * set with setKeyboardPressedListener before the first press, since onButtonClick calls it without
 * a null check.
 */
package com.tortafen.account.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tortafen.accountsystem.R;
import com.tortafen.api.utility.UtilityApi;

import me.grantland.widget.AutofitHelper;

public class KeyBoardWidget extends AbsoluteLayout{

	KeyboardPressListener mQuickPinImpl;
	
	public KeyBoardWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}
	
	public KeyBoardWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}
	
	public KeyBoardWidget(Context context) {
		super(context);
		setup();
	}

	public void setup()
	{
		LinearLayout mCurrentLayout = (LinearLayout)View.inflate(getContext(), R.layout.keyboard_layout_number, null);
    	// Fills the whole widget, anchored at the top left corner (0, 0).
    	mCurrentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
    	addView(mCurrentLayout);
    	setButtonClickEvent(mCurrentLayout);
	}
	
	void setButtonClickEvent(ViewGroup topViewGroup)
	{
		if(topViewGroup == null) return;
		
		final int topSize = topViewGroup.getChildCount(); 
		for( int i = 0; i < topSize ; i++ )
		{
			// Each direct child of the inflated layout is treated as a row and cast to ViewGroup,
			// so a non-group child there throws ClassCastException.
			ViewGroup viewGroup = (ViewGroup)topViewGroup.getChildAt(i);
			int subCount = viewGroup.getChildCount();
			setRowButton(viewGroup, subCount);
		}
	}
	
	void setRowButton(ViewGroup viewGroup,int subCount) {
		// Only one level inside each row is handled: Buttons get the input handler, LinearLayouts
		// get a click handler, and other views are left alone.
		for( int j = 0;j < subCount; j++ )
		{
			View view = viewGroup.getChildAt(j);
			boolean isButton = (view instanceof Button);
			if(isButton) castButtonAndSetListener( view );
			boolean isLinear = (view instanceof LinearLayout);
			if(isLinear) castLinearLayoutAndSetListener( view );
		}
	}
	
	void castLinearLayoutAndSetListener(View view) {
		LinearLayout mLinearLayout = (LinearLayout)view;
		mLinearLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				LinearLayout mLinearLayout = (LinearLayout)v;
				Object tagObj = mLinearLayout.getTag();
				getCastObjectString(tagObj);
			}
		});
	}
	
	void castButtonAndSetListener(View view) {
		Button btn = (Button)view;
		Object tagObj = btn.getTag();
		boolean isTag = (tagObj == null)? false:true;
		if( isTag ) isDeleteKey((String)tagObj);
		btn.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View view) {
				onButtonClick( view );
			}
		});
	}
	
	void insertDrawableToButton(Button btn,Drawable drawable) {
		// A one-space label whose single character is drawn as the image through an ImageSpan,
		// replacing any text on the button.
		Spannable buttonLabel = new SpannableString(" ");		
		buttonLabel.setSpan(new ImageSpan(drawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		btn.setText( buttonLabel );
	}
	
	String getCastObjectString(Object objStr)
	{
		String result = null;
		// Any non-String object, including null, gives null, which the callers treat as no key.
		if( objStr instanceof String)
			return (String)objStr;
		return result;
	}
	
	void onButtonClick( View view )
	{
		Button _btn = (Button)view;
		AutofitHelper.create( _btn );
		Object tagObj = _btn.getTag();
		// Untagged buttons are input keys. A tag that is not a String, or that matches neither the
		// clear string nor the back string, leaves the press with no effect.
		if( tagObj == null )
			pressOnOther(_btn);
		else
		{
			String tag = getCastObjectString( tagObj );
			if(tag != null)
			{
				boolean isClear = isClearKey( tag );
				if( isClear ) mQuickPinImpl.onPressClear();
				else{
					boolean isDelete = isDeleteKey(tag);
					if( isDelete ) mQuickPinImpl.OnDeleteLastChar();
				}
			}
		}
	}

	boolean isDeleteKey( String tagName ) {
		return isTagEqual(tagName,R.string.switch_back);
	}
	
	private boolean isClearKey( String tagName ) {		
		return isTagEqual(tagName,R.string.switch_clear);
	}
	
	boolean isTagEqual( String tagName ,int tagStringResId) {
		// The tag is compared with the resolved resource text, so a key's tag must hold exactly
		// that string's text.
		return tagName.equals(getContext().getString(tagStringResId));
	}
	
	/**
	 * Passes the pressed button's text on as input.
	 */
	public void pressOnOther( Button btn )
	{
		// A label is passed on only when its CharSequence is a String instance; any other
		// CharSequence gives null and the press sends nothing.
		String clickedChar = getCastObjectString(btn.getText());
		if(clickedChar != null)
			mQuickPinImpl.OnInputDone(clickedChar);
	}
		
	public void setKeyboardPressedListener( KeyboardPressListener quickPinImpl )
	{
		mQuickPinImpl = quickPinImpl;
	}
    
    public int getTextSize(Context context)
    {
    	// Returns 0 in the layout editor, where no display metrics are read.
    	if (isInEditMode()) {
    		return 0;
    	}
    	
    	final float textsize_scale = 0.0f; //keyboard height and width * textsize scale to determine keypad text size
		final float keyboard_rows_number = 11;
		final float keyboard_columns_number = 4;
		final float keyboard_height_scale = 0.0f;
		
		DisplayMetrics dm = UtilityApi.getDisplayMetrics(context);
		int screen_height = dm.heightPixels;
		int screen_width= dm.widthPixels;
	
		// Height is the screen height times keyboard_height_scale divided by
		// keyboard_columns_number, and width is the screen width divided by keyboard_rows_number.
		// The smaller of the two, times textsize_scale, is the size. For example, a 1080-wide
		// screen gives width 98 and height 0, so the smaller side is 0 and the result is 0.
		int keyboard_button_height = (int)((float)screen_height*keyboard_height_scale/keyboard_columns_number);
		int keyboard_button_width = (int)((float)screen_width/keyboard_rows_number);
		int keyboard_part_size = keyboard_button_height < keyboard_button_width?keyboard_button_height:keyboard_button_width; 
		int text_size = (int)((float)keyboard_part_size*textsize_scale);
			
    	return text_size;
    }

}
