/*
 * Lays out the six lock-screen slot views on a circle and passes calls on to them. The attribute
 * constructor runs init, which creates the slots with ids 0 to 5 in list order, so a list index
 * equals the slot id. init also takes a snapshot of each slot's settings value as a ComponentName
 * or null. onLayout places the slots. setTitleView, setLockScreenModeSetting and
 * updateIconBitmapAndTitle forward the same call to each slot by index.
 */
package com.android.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Canvas;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemImageViewManager extends FrameLayout{
    private ItemImageView mItemView1;
    private ItemImageView mItemView2;
    private ItemImageView mItemView3;
    private ItemImageView mItemView4;
    private ItemImageView mItemView5;
    private ItemImageView mItemView6;
    /**
     * One entry per settings key, in key order, null when the key is unset or "0", so the indexes
     * match the slot ids.
     */
    private ArrayList<ComponentName> mAppComponentName = new ArrayList<ComponentName>();
    private String[] mAppComponentNameItem = {"lockscreen_conponentname_item1",
            "lockscreen_conponentname_item2","lockscreen_conponentname_item3",
            "lockscreen_conponentname_item4","lockscreen_conponentname_item5",
            "lockscreen_conponentname_item6" };
    private ArrayList<ItemImageView> mImageView = new ArrayList<ItemImageView>();
    private ArrayList<TextView> mTextView = new ArrayList<TextView>();
    private Context mContext;
    
    /**
     * Without attributes init does not run, so no slots exist and every loop over mImageView does
     * nothing.
     */
    public ItemImageViewManager(Context context) {
        super(context);
    }

    public ItemImageViewManager(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        init();
        setFocusable(true);
    }

    private void init(){
        mItemView1 = new ItemImageView(mContext);
        mItemView1.setItemId(0);
        mImageView.add(mItemView1);
        addView(mItemView1);
        
        mItemView2 = new ItemImageView(mContext);
        mItemView2.setItemId(1);
        mImageView.add(mItemView2);
        addView(mItemView2);
        
        mItemView3 = new ItemImageView(mContext);
        mItemView3.setItemId(2);
        mImageView.add(mItemView3);
        addView(mItemView3);
        
        mItemView4 = new ItemImageView(mContext);
        mItemView4.setItemId(3);
        mImageView.add(mItemView4);
        addView(mItemView4);
        
        mItemView5 = new ItemImageView(mContext);
        mItemView5.setItemId(4);
        mImageView.add(mItemView5);
        addView(mItemView5);
        
        mItemView6 = new ItemImageView(mContext);
        mItemView6.setItemId(5);
        mImageView.add(mItemView6);
        addView(mItemView6);  
        
        mAppComponentName.clear();
        for(int i = 0; i < mAppComponentNameItem.length; i++){
            String componentNameString = Settings.System.getString(mContext.getContentResolver(), mAppComponentNameItem[i]);

            if(componentNameString != null && !"0".equals(componentNameString)){
                mAppComponentName.add(ComponentName.unflattenFromString(componentNameString));
            }else{
                mAppComponentName.add(null);
            }
        }
        
        
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Center of this view in its own coordinates; the integer division drops half a pixel when
        // a size is odd.
        float mCenterX = (right - left) / 2;
        float mCenterY = (bottom - top) / 2;
        // Slots start at 30 degrees and step by 60, giving 30, 90, 150, 210, 270 and 330. Because
        // y subtracts the sine, the angles run counter-clockwise on screen and slot 1 sits
        // straight above the center.
        float initDegree = (float) (Math.PI / 6);
        float offsetDegree = (float) (1 * Math.PI / 3);
        float circleR = 138;
        int imageSourceWidth = 72;
        int imageSourceHight = 72;
        Log.d("ItemViewManager", "left="+left+"top = "+top+"right = "+right+"bottom="+bottom);
        float Degree;
        int itemLeft, itemRight, itemTop, itemBottom;
        // Place the items on a circle around the center
        for (int i = 0; i < mImageView.size(); i++) {
            Degree = initDegree + i * offsetDegree;
            // Each 72 by 72 slot is centered on its point of the circle, hence the 36 offsets. For
            // a 480 by 480 view, slot 0 gets left = (int)(0.866 × 138 + 240 − 36) = 323 and top =
            // (int)(240 − 69 − 36) = 135.
            itemLeft = (int) ((float) Math.cos(Degree) * circleR + mCenterX - 36);
            itemRight = itemLeft + imageSourceWidth;
            itemTop = (int) (mCenterY - (float) Math.sin(Degree) * circleR - 36);
            itemBottom = itemTop + imageSourceHight;
            mImageView.get(i).layout(itemLeft, itemTop, itemRight, itemBottom);
            Log.d("ItemViewManager", "itemLeft="+itemLeft+"itemTop = "+itemTop+"itemBottom = "+itemBottom+"itemRight="+itemRight+"(float)Math.sin(Degree)"+Math.sin(Degree));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d("ItemViewManager", "onFinishInflate");
    }
    
    public void updateIconBitmapAndTitle(){
        for(int i = 0; i < mImageView.size(); i++){
            mImageView.get(i).updateIconBitmapAndTitle();
        }
    }
    
    
    public void setTitleView(ArrayList<TextView> textview){
        mTextView = textview;
        // Pairs title views with slots by index; the list must not be longer than the six slots.
        for(int i = 0; i < mTextView.size(); i++){
            mImageView.get(i).setTitleView(mTextView.get(i));
        }
    }
    
    public void setLockScreenModeSetting(LockScreenModeSetting lockscreenmodesetting){
        for(int i = 0; i < mImageView.size(); i++){
            mImageView.get(i).setLockScreenModeSetting(lockscreenmodesetting);
        }
    }
    
    public ItemImageView getItemImageView(int id){
        ItemImageView itemImageView = null;
        // Only ids 1 to 5 return a view; slot 0 and out-of-range ids give null.
        if(id > 0 && id < mImageView.size()){
            itemImageView = mImageView.get(id);
        }
        return itemImageView;
    }
    

}
