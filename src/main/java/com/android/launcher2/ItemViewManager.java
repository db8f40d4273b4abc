/*
 * Layout that holds the slot ring and the six title text views, and draws fixed gray separator
 * lines over its children. onFinishInflate looks up the ring and the titles by id, in order 1 to
 * 6, and hands the list to the ring, which pairs title i with slot i.
 */
package com.android.launcher2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemViewManager extends RelativeLayout{
    private ItemImageViewManager mItemImageViewManager;
    private TextView mItemTitle1;
    private TextView mItemTitle2;
    private TextView mItemTitle3;
    private TextView mItemTitle4;
    private TextView mItemTitle5;
    private TextView mItemTitle6;

    private ArrayList<TextView> mTextView = new ArrayList<TextView>();
    /**
     * Created only by the attribute constructor; while it is null, dispatchDraw draws no lines.
     */
    private Paint mPaint = null;

    public ItemViewManager(Context context) {
        super(context);
    }

    public ItemViewManager(Context context, AttributeSet attr) {
        super(context, attr);
        setFocusable(true);
        mPaint = new Paint();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Children are drawn first so the lines sit on top. Two 1-pixel horizontal lines run from
        // x 26 to 454 at y 564 and y 612, and a vertical one runs at x 240 from y 520 to 670, all
        // in fixed pixels.
        super.dispatchDraw(canvas);
        if(mPaint != null){
            mPaint.setColor(Color.GRAY);
            mPaint.setStrokeWidth(1);
            canvas.drawLine(26, 564, 454, 564, mPaint);
            canvas.drawLine(26, 612, 454, 612, mPaint);
            canvas.drawLine(240, 520, 240, 670, mPaint);
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mItemImageViewManager = (ItemImageViewManager)findViewById(R.id.lockscreenitemimageviewmanager);
        mItemTitle1 = (TextView)findViewById(R.id.itemtextview1);
        mTextView.add(mItemTitle1);
        
        mItemTitle2 = (TextView)findViewById(R.id.itemtextview2);
        mTextView.add(mItemTitle2);
        
        mItemTitle3 = (TextView)findViewById(R.id.itemtextview3);
        mTextView.add(mItemTitle3);
        
        mItemTitle4 = (TextView)findViewById(R.id.itemtextview4);
        mTextView.add(mItemTitle4);
        
        mItemTitle5 = (TextView)findViewById(R.id.itemtextview5);
        mTextView.add(mItemTitle5);
    
        mItemTitle6 = (TextView)findViewById(R.id.itemtextview6);
        mTextView.add(mItemTitle6);
        
        // List order decides which title each slot updates, so the lookups above must stay in slot
        // order.
        mItemImageViewManager.setTitleView(mTextView);
    }
}
