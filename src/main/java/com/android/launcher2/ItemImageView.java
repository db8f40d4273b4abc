/*
 * One slot of the lock-screen shortcut ring: an image view whose slot id selects one of six system
 * settings keys, each holding a flattened component name. updateIconBitmapAndTitle reads that key
 * and looks the app up in the AllAppsList of the owning LockScreenModeSetting. It shows the app's
 * icon, plus a scaled copy beside the title text, and an unset slot shows default art. Clicking an
 * empty slot asks the settings activity to open the app picker, and clicking a filled slot other
 * than 0 writes "0" to clear it. setItemId, setTitleView and setLockScreenModeSetting must be
 * called before an update or a click.
 */
package com.android.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemImageView extends ImageView implements View.OnClickListener{
    private Bitmap mSourceBitmap;
    private Bitmap mDeleteBitmapIcon;
    private Bitmap mBmpNone;
    private Paint paint;
    /**
     * Index into mAppComponentNameItem, from 0 to 5. Slot 0 is fixed: it never reads or clears a
     * setting and never draws a delete mark.
     */
    private int mItemId = 0;
    /**
     * Settings key for each slot; a stored value of "0", or no value, means the slot is empty.
     */
    private String[] mAppComponentNameItem = {"lockscreen_conponentname_item1",
            "lockscreen_conponentname_item2","lockscreen_conponentname_item3",
            "lockscreen_conponentname_item4","lockscreen_conponentname_item5",
            "lockscreen_conponentname_item6" };

    private CharSequence mTitle;
    private LockScreenModeSetting mLockScreenModeSetting;
    private Context mContext;
    private TextView mTitleView;
    
    private AllAppsList mAllAppsList;

    public ItemImageView(Context context) {
        super(context);
        mContext = context;
        this.setImageResource(R.drawable.default_avatar);
        
        Resources localResources = getResources();
        Drawable mDeleteDrawableIcon = localResources.getDrawable(R.drawable.delete_item);
        this.setOnClickListener(this);

        mDeleteBitmapIcon = drawableToBitmap(mDeleteDrawableIcon);
        mBmpNone = BitmapFactory.decodeResource(localResources, R.drawable.defaultaddappinfo);

        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    }
    
    /**
     * This constructor loads no delete icon, placeholder or paint, so onDraw skips the delete mark
     * for views built this way.
     */
    public ItemImageView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }
    
    @Override 
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // The delete mark is drawn at x 37, y 0 over the image, and only when the slot holds an
        // app and is not slot 0.
        if(mSourceBitmap != null && mDeleteBitmapIcon != null && mItemId != 0){
            canvas.drawBitmap(mDeleteBitmapIcon, 37, 0, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Renders the drawable at its intrinsic size into a new bitmap.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable must report a positive intrinsic size, since Bitmap.createBitmap rejects a
        // width or height of zero or less.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Non-opaque drawables get ARGB_8888 to keep their alpha; opaque ones use the smaller
        // RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        return bitmap;
    }
    
    @Override
    public void onClick(View v){
        Log.d("ItemImageView", "onClick ");
        // A null bitmap means an empty slot, or one not yet updated, so the picker opens for this
        // slot. The else branch clears a filled slot by writing "0" and restoring the placeholder
        // art.
        if(mSourceBitmap == null){
            Log.d("ItemImageView", "onClick 222");
            mLockScreenModeSetting.showAllApps(mItemId, this);
        }else if(mItemId != 0){
            Log.d("ItemImageView", "onClick 111");
            Settings.System.putString(mContext.getContentResolver(), mAppComponentNameItem[mItemId], "0");
            this.setImageResource(R.drawable.default_avatar);
            mTitleView.setText(R.string.defaultaddappinfo);
            mSourceBitmap = null;
            mTitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(new FastBitmapDrawable(mBmpNone), null, null, null);
            this.invalidate();
        }
    }
    
    public void setItemId(int id){
        mItemId = id;
    }
    
    public void setTitleView(TextView textview){
        mTitleView = textview;
    }
    
    public void updateIconBitmapAndTitle(){
        // Fetched on first use, because mLockScreenModeSetting is only set after construction.
        if(mAllAppsList == null){
            mAllAppsList = mLockScreenModeSetting.getAllAppsList();
        }
        if(mItemId == 0){
            Resources localResources = getResources();
            Drawable mRingModeDrawable = localResources.getDrawable(R.drawable.ic_launcher_soundmonitor_default);
            Bitmap mRingModeBitmap = drawableToBitmap(mRingModeDrawable);
            mSourceBitmap = mRingModeBitmap;
            mTitle = localResources.getString(R.string.ringmodetile);
        }else{
            String componentNameString = Settings.System.getString(mContext.getContentResolver(), mAppComponentNameItem[mItemId]);
            // The stored value must be a flattened component name. If the app is missing from the
            // list, the slot is shown as empty but the setting is not cleared.
            if(componentNameString != null && !"0".equals(componentNameString)){
                ComponentName componentName = ComponentName.unflattenFromString(componentNameString);
                String packageName = componentName.getPackageName();
                String className = componentName.getClassName();
                ApplicationInfo applicationInfo = mAllAppsList.findApplicationInfoLocked(packageName, className);
                if(applicationInfo != null){
                    mSourceBitmap = applicationInfo.iconBitmap;
                    mTitle = applicationInfo.title;
                }else{
                    mSourceBitmap = null;
                    mTitle = null;
                }
            }else{
                mSourceBitmap = null;
                mTitle = null;
            }
        }
        if(mSourceBitmap != null){
            int bmpWidth = mSourceBitmap.getWidth();
            int bmpHight = mSourceBitmap.getHeight();
            // The title icon is scaled to 0.67 of the source, so a 72 by 72 icon gives about 48 by
            // 48; the main image keeps the full-size bitmap.
            double scale = 0.67;
            float scaleWidth = (float)scale;
            float scaleHigh = (float)scale;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHigh);
            Bitmap resizeBmp = Bitmap.createBitmap(mSourceBitmap, 0, 0, bmpWidth, bmpHight, matrix, true);

            this.setImageBitmap(mSourceBitmap);
            mTitleView.setText(mTitle);
            mTitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(new FastBitmapDrawable(resizeBmp), null, null, null);
        }else{
            this.setImageResource(R.drawable.default_avatar);
            mTitleView.setText(R.string.defaultaddappinfo);
            mTitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(new FastBitmapDrawable(mBmpNone), null, null, null);
        }
        this.invalidate();
    }
    
    public void setLockScreenModeSetting(LockScreenModeSetting lockscreenmodesetting){
        mLockScreenModeSetting = lockscreenmodesetting;
    }

}
