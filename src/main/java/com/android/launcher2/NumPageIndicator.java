/*
 * Shows one TextView per page in a horizontal row, marking the current page with a distinct
 * background and, when the page-number setting is on, its 1-based number. setPageCount adds or
 * removes items to match the count, pulls the current page back into range and hides the row when
 * exactly one page exists. setCurrentPage moves the marking from the old item to the new one.
 * mbshowing records the last setVisibility(boolean) request, so setPageCount does not reveal a row
 * the caller hid.
 */
package com.android.launcher2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher.R;

public class NumPageIndicator extends LinearLayout implements PageIndicator {
    
    private Context mContext;
    private int mPageCount = 0;
    private int mCurPage = 0;
    
    private int mFontSize = 14;
    private int mTextColor;
    private int mPageHeight = 15;
    
    private boolean mbshowing = true;
    
    private boolean mbshowNumber = true;

    public NumPageIndicator(Context context) {
        this(context, null);
    }

    public NumPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NumPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.i("NumPageIndicator", "Enter NumPageIndicator");
        mContext = context;
        mbshowNumber = AlmostNexusSettingsHelper.getShowPageNumberIndicator(context);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumPageIndicator, defStyle, 0);
        // Styled attributes are read by index: 0 is the text color (default opaque black), 1 the
        // font size and 2 the page height, both in pixels.
        mTextColor = a.getColor(0, 0xFF000000);
        mFontSize   = a.getDimensionPixelSize(1, 12);
        mPageHeight = a.getDimensionPixelSize(2, 15);
        a.recycle();
    }
    
    private View makeItem() {
        TextView tv=new TextView(mContext);
        tv.setTextColor(mTextColor);
        tv.setGravity(Gravity.CENTER);
        
        tv.setPadding(0, 0, 0, 2);
        
        Integer count = Integer.valueOf(getChildCount());
        // Only the first item added (no children yet) gets the current-page background and the
        // number 1, which matches mCurPage starting at 0; later items start unmarked.
        if(count == 0){
        	tv.setBackgroundResource(2130837603);
            if(mbshowNumber) tv.setText("1");
        }
        else{
        	tv.setBackgroundResource(2130837602);
        }
        return tv;
    }
    
    public void setPageCount(int count){
        int curCount = getChildCount();
        // Items are removed from the end so the indices of the remaining ones stay valid; e.g.
        // shrinking 5 items to 3 removes index 4, then index 3.
        if(curCount>count){
            for(int i=0;i<curCount-count;i++){
                Log.i("NumPageIndicator", "remove page NO="+(curCount-i-1));
                removeViewAt(curCount-i-1);
            }
        }
        else if(curCount<count){
            for(int i=0;i<count-curCount;i++){
                Log.i("NumPageIndicator", "add page i="+i);
                addView(makeItem());
            }
        }
        
        curCount = getChildCount();
        Log.i("NumPageIndicator", "mCurPage="+mCurPage+",curCount="+curCount);
		// If the current page fell off the end it moves to the last item; e.g. mCurPage 4 with 3
		// items left becomes 2.
		if ((mCurPage >= curCount) && (curCount > 0))
			setCurrentPage(curCount - 1);
	
		// A single page is always hidden; with more pages the row becomes visible only if the last
		// setVisibility(boolean) call allowed it.
		if(curCount == 1){
			setVisibility(View.INVISIBLE);
		}
		else if(mbshowing){
			setVisibility(View.VISIBLE);
		}
    }
    
    public void setCurrentPage(int pageIndex) {
    	Log.i("NumPageIndicator", "setCurrentPage pageIndex="+pageIndex+",mCurPage="+mCurPage);
    	// Returning early on an unchanged index keeps the current item's text and background as
    	// they are.
    	if (pageIndex == mCurPage) {
    		Log.i("NumPageIndicator", "setCurrentPage,pageIndex = curPage, will return");
    		return;
    	}
    	// Out-of-range indices wrap around: a negative index goes to the last item, and the child
    	// count or more goes to item 0.
    	if (pageIndex < 0) 
    		pageIndex = getChildCount() - 1;
    	else if (pageIndex >= getChildCount()) 
    		pageIndex = 0;
    	Log.i("NumPageIndicator", "setCurrentPage modify pageIndex="+pageIndex+",mCurPage="+mCurPage);
    	
    	TextView nextChild = (TextView)getChildAt(pageIndex);
    	// curChild can be null when mCurPage points past the items that remain, as when
    	// setPageCount has just removed them, hence the null checks below.
    	TextView curChild = (TextView)getChildAt(mCurPage);
    	Integer pos   = Integer.valueOf(pageIndex+1);

    	if(nextChild != null){
        	if(mbshowNumber)nextChild.setText(pos.toString());
        	nextChild.setBackgroundResource(2130837603);
    	}
    	if(curChild != null){
        	// The old item loses its number, so at most the current item shows text.
        	curChild.setText(null);
        	curChild.setBackgroundResource(2130837602);
    	}
    	mCurPage = pageIndex;
    }
    
    public void setVisibility(boolean show){
        mbshowing = show;
        // Even with show true, a row of zero or one item stays invisible.
        setVisibility(show&&getChildCount() > 1?View.VISIBLE:View.INVISIBLE);
    }
}
