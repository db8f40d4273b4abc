/*
 * Shows an editing grid of workspace page thumbnails, one ScreenEditItem per page plus an add
 * button while there are fewer than nine pages, and lets the user drag thumbnails to reorder
 * pages. showPreviewScreen builds the grid by drawing each workspace CellLayout into a
 * quarter-size bitmap. Item event 4 removes the add button and starts a drag, during which
 * onDragOver schedules realTimeReorder through an alarm to slide items into the vacated cell.
 * onDrop puts the dragged item into the final empty cell, renumbers all items in reading order and
 * passes their old page ids, in new order, to mWorkspace.updateScreen. setup and setWorkspace must
 * run first, as most methods use mLauncher or mWorkspace.
 */
package com.android.launcher2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.launcher.R;

import java.util.ArrayList;

public class ScreenEdit extends FrameLayout implements DragSource,  DropTarget, Insettable, ScreenEditItem.onItemLayoutEventListener
 {

    private CellLayout mContent;
    private Workspace mWorkspace;
    
    private int mCellCountX;
    private int mCellCountY;


    private Launcher mLauncher;
    private View mCurrentDragView;
    private ItemInfo mCurrentDragInfo;
    /**
     * Nearest grid cell under the drag, and the last one a reorder was scheduled for.
     */
    private int[] mTargetCell = new int[2];
    private int[] mPreviousTargetCell = new int[2];
    /**
     * Cell left vacant by the dragged item; realTimeReorder moves it in place as neighbours shift,
     * and onDrop puts the item there.
     */
    private int[] mEmptyCell = new int[2];
   
    private Alarm mReorderAlarm = new Alarm();
    private Alarm mOnExitAlarm = new Alarm();
    
    /**
     * Holds the add-button item while it is out of the grid, so onDrop can put it back.
     */
    private View addPreview;
    /**
     * Blocks a second drag until onDrop clears this flag.
     */
    private boolean mIsDragging = false;
    
    public ScreenEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScreenEdit, defStyle, 0);
        // -1 means the attribute is absent, and onFinishInflate then takes the grid size from
        // LauncherModel.
        mCellCountX = a.getInt(0, -1);
        mCellCountY = a.getInt(1, -1);
    }

    public ScreenEdit(Context context) {
        this(context, null);
    }

    public ScreenEdit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public void setup(Launcher launcher) {
        mLauncher = launcher;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mCellCountX < 0) mCellCountX = LauncherModel.getCellCountX();
        if (mCellCountY < 0) mCellCountY = LauncherModel.getCellCountY();
        mContent   = (CellLayout) findViewById(R.id.layout_content);
        mContent.setGridSize(mCellCountX, mCellCountY);
    }
    
    public void onItemEvent(View v, int event) {
        // Event 4 starts dragging a screen item
        if (event == 4) {
            if (!mIsDragging) {
                mIsDragging = true;
                int screenCount = mWorkspace.getChildCount();
                // Remove the + button before dragging
                if (screenCount < 9) removeAddButtonScreenItem(screenCount);
                startDrag(v);
            }
        }
    }

    public void startDrag(View v) {
        View view = v;

        CellLayout layout = mContent;
        
        mCurrentDragInfo = (ItemInfo) view.getTag();
        // The dragged item's own cell becomes the first empty cell.
        mEmptyCell[0] = mCurrentDragInfo.cellX;
        mEmptyCell[1] = mCurrentDragInfo.cellY;
        mCurrentDragView = view;
        mLauncher.getWorkspace().beginDragShared(view, this);
        // The view leaves the grid after the drag begins; onDrop adds this same view back.
        layout.removeView(mCurrentDragView);
    }
    
    private void removeAddButtonScreenItem(int screenCount) {
        CellLayoutChildren child = mContent.getChildrenLayout();
        // Index to cell in row-major order; e.g. with 3 columns, index 7 is cell (1, 2).
        int px = screenCount % mCellCountX;
        int py = screenCount / mCellCountX;
        addPreview = (ScreenEditItem) child.getChildAt(px, py);
        mContent.removeView(addPreview);
    }
    
    public void showPreviewScreen() {
        // Clears previous thumbnails before rebuilding the grid.
        mContent.removeAllViewsInLayout();
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        CellLayout child =(CellLayout) mWorkspace.getChildAt(0);
        DisplayMetrics dm = new DisplayMetrics();
        mLauncher.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float scale = 0.25f;
        // Each bitmap is a quarter of the display size; e.g. a 1080x1920 display gives 270x480
        // thumbnails.
        final int sWidth = (int) (width * scale); 
        final int sHeight =(int) (height * scale);
        int yoffSet = mLauncher.getResources().getDimensionPixelSize(2131427401);
        int xoffSet = mLauncher.getResources().getDimensionPixelSize(2131427402);
        for (int i = 0; i<mWorkspace.getChildCount(); i++) {
           ScreenEditItem itemlayout =(ScreenEditItem) inflater.inflate(2130903076, mContent,false);
           ImageView image = (ImageView) itemlayout.findViewById(R.id.img);
           // Draw the workspace thumbnail
           CellLayout cell =(CellLayout) mWorkspace.getChildAt(i);
           Bitmap bitmap = Bitmap.createBitmap(sWidth, sHeight,
                    Bitmap.Config.ARGB_8888);
           Canvas canvas = new Canvas(bitmap);
           canvas.scale(scale, scale);
           // Translating after scaling means the offsets are in page pixels and shift the drawing
           // by a quarter of their value on the bitmap.
           canvas.translate(xoffSet, yoffSet);
           cell.dispatchDraw(canvas);
           image.setImageBitmap(bitmap);
           int px = i % mCellCountX;
           int py = i / mCellCountX;
           ItemInfo info = new ItemInfo();
           // id holds the page index this thumbnail stands for; onDrop reads it back as the page's
           // old position.
           info.id =  i;
           info.itemType = -1;
           info.cellX = px;
           info.cellY = py;
           itemlayout.setTag(info);
           itemlayout.setLauncher(mLauncher);
           itemlayout.setWorkspace(mWorkspace);
           itemlayout.setScreenClickListener(this);
           // Only the workspace's current page is flagged as current.
           if (i == mWorkspace.getCurrentPage()) {
        		itemlayout.setCurrent(true);
        	} else {
        		itemlayout.setCurrent(false);
        	}
           itemlayout.setEventListener(this);
           mContent.addViewToCellLayout(itemlayout,-1, i, new CellLayout.LayoutParams(px, py, 1, 1), true);
        }
        // The add button is offered only while there are fewer than nine pages.
        if (mWorkspace.getChildCount() < 9) {
        	addButtonScreen(inflater, mWorkspace.getChildCount());
        }
        mLauncher.hideDesktop(true);
    }
    
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every touch that reaches this view, so it is not passed on to the parent.
        return true;
    }
    
    public void addButtonScreen(LayoutInflater inflater, int screenCount) {
    	ScreenEditItem itemlayoutAdd = (ScreenEditItem) inflater.inflate(2130903077, mContent,false);
    	ImageButton addButton = (ImageButton) itemlayoutAdd.findViewById(R.id.imgbtn_add);
        int px = screenCount % mCellCountX;
        int py = screenCount / mCellCountX;
        ItemInfo info = new ItemInfo();
        info.id =  screenCount;
        info.itemType = -1;
        info.cellX = px;
        info.cellY = py;
        itemlayoutAdd.setTag(info);
        itemlayoutAdd.setLauncher(mLauncher);
        itemlayoutAdd.setWorkspace(mWorkspace);
        itemlayoutAdd.setEventListener(this);
        itemlayoutAdd.setAddView(addButton);
        mContent.addViewToCellLayout(itemlayoutAdd, -1, screenCount, new CellLayout.LayoutParams(px,py,1, 1), true);
    }
    
    public void addScreenItem() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
    	// The new thumbnail takes the add button's cell, index equal to the workspace's page
    	// count, after the button is removed; no thumbnail image is set on it here.
    	ScreenEditItem itemlayout = (ScreenEditItem) inflater.inflate(2130903076, mContent, false);
        int screenCount = mWorkspace.getChildCount();
        removeAddButtonScreenItem(screenCount);
        int px = screenCount % mCellCountX;
        int py = screenCount / mCellCountX;
        ItemInfo info = new ItemInfo();
        info.id =  screenCount;
        info.itemType = -1;
        info.cellX = px;
        info.cellY = py;
        itemlayout.setTag(info);
        itemlayout.setLauncher(mLauncher);
        itemlayout.setWorkspace(mWorkspace);
        itemlayout.setScreenClickListener(this);
        itemlayout.setEventListener(this);
        mContent.addViewToCellLayout(itemlayout, -1, screenCount, new CellLayout.LayoutParams(px,py,1, 1), true);
        // The button moves one cell further, to the page count plus one, only if it was present
        // and that index is below nine.
        if (addPreview != null && mWorkspace.getChildCount() + 1 < 9) {
        	addButtonScreen(inflater, mWorkspace.getChildCount() + 1);
        }
    }
    
    public void setWorkspace(Workspace workspace) {
        mWorkspace = workspace;
    }
    
    // Interface methods.
    public boolean isDropEnabled() {
        return true;
    }
    
    public void onDrop(DropTarget.DragObject d) {
    	
    	
    	ItemInfo item = (ItemInfo) d.dragInfo;
        if (mCurrentDragView != null) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mCurrentDragView.getLayoutParams();
            // The dragged view goes into the final empty cell, with both its layout params and its
            // ItemInfo updated.
            item.cellX = lp.cellX  = mEmptyCell[0];
            item.cellY = lp.cellY  = mEmptyCell[1];
            mContent.addViewToCellLayout(mCurrentDragView, -1, (int)item.id, lp, true);
            mCurrentDragView.setVisibility(View.VISIBLE);
            //rearrange screen
            ArrayList<Integer> mPreview = new ArrayList<Integer>();
            CellLayoutChildren child = mContent.getChildrenLayout();
            // Walks the grid in reading order; the <= bound covers a last partial row and num <
            // count skips cells past the last item. E.g. dragging page 2 to the front of three
            // pages reads ids 2, 0, 1, so mPreview becomes [2, 0, 1] and the ids are rewritten to
            // 0, 1, 2.
            for (int i = 0; i <=child.getChildCount()/mCellCountX; i++) {
                for (int j = 0; j < mCellCountX; j++) {
                    int num = mCellCountX * i +j;
                    if (num < child.getChildCount()) {
                        ScreenEditItem itemLayout = (ScreenEditItem) child.getChildAt(j, i);
                        ItemInfo info = (ItemInfo) itemLayout.getTag();
                        mPreview.add(num, (int) info.id);
                        info.id = num;
                    }
                }
            }
            // The add button goes back to the cell stored in its own ItemInfo.
            if (addPreview != null && mWorkspace.getChildCount() < 9) {
                ItemInfo addItem = (ItemInfo) addPreview.getTag();
                CellLayout.LayoutParams lparams = (CellLayout.LayoutParams) addPreview.getLayoutParams();
                mContent.addViewToCellLayout(addPreview, -1, (int)addItem.id, lparams, true);
            }
            // The workspace receives the old page index for each new position.
            mWorkspace.updateScreen(mPreview);
            mIsDragging = false;
        } 
    }

    public void onDragEnter(DragObject d) {
        // Resetting to -1 makes the first onDragOver always schedule a reorder.
        mPreviousTargetCell[0] = -1;
        mPreviousTargetCell[1] = -1;
        mOnExitAlarm.cancelAlarm();
    }

    public void onDragOver(DragObject d) {
        // Find the best target cell to place this item in
        float[] r = getDragViewVisualCenter(d.x, d.y, d.xOffset, d.yOffset, d.dragView, null);
        // Finds the nearest 1x1 cell to the drag view's visual center.
        mTargetCell = mContent.findNearestArea((int) r[0], (int) r[1], 1, 1, mTargetCell);
        
        // A reorder is scheduled only when the target cell changes, and each change restarts the
        // 150 ms wait, so items shift only once the drag rests on a cell.
        if (mTargetCell[0] != mPreviousTargetCell[0] || mTargetCell[1] != mPreviousTargetCell[1]) {
            mReorderAlarm.cancelAlarm();
            mReorderAlarm.setOnAlarmListener(mReorderAlarmListener);
            mReorderAlarm.setAlarm(150);
            mPreviousTargetCell[0] = mTargetCell[0];
            mPreviousTargetCell[1] = mTargetCell[1];         
        }
    }
    
   
    public void onDragExit(DragObject d) {
        // Forwards the exit to every workspace page.
        for (int i=0; i<mWorkspace.getChildCount(); i++) {
	        CellLayout cell = (CellLayout) mWorkspace.getChildAt(i);
	        if (cell != null) {
	            cell.onDragExit();
	        }
        }
    }
    
    public DropTarget getDropTargetDelegate(DragObject d) {
        return null;
    }
    public boolean acceptDrop(DragObject d) {
        return true;
    }
    public void getLocationInDragLayer(int[] loc) {
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }
     public void onDropCompleted(View target, DragObject d, boolean success) {
        // After a failed drop the item is placed back as if dropped here, so the dragged thumbnail
        // returns to the grid.
        if (!success) {
            onDrop(d);
        }
    }
    private final Rect mInsets = new Rect();
    
    OnAlarmListener mReorderAlarmListener = new OnAlarmListener() {
        public void onAlarm(Alarm alarm) {
            // mEmptyCell itself is passed, so the moves realTimeReorder makes to it persist for
            // later reorders and for onDrop.
            realTimeReorder(mEmptyCell, mTargetCell);
        }
       
    };
    
    private void realTimeReorder(int[] empty, int[] target) {
    int delay = 0;
    float delayAmount = 30;
    // Target after the empty cell: items from the next cell up to the target each move back one
    // place into the empty cell, which then becomes their old cell. E.g. with 4 columns, empty
    // (1,0) and target (0,1), items at (2,0), (3,0) and (0,1) shift back and the empty cell ends
    // at (0,1).
    if (readingOrderGreaterThan(target, empty)) {
        // An empty cell in the last column makes the walk start at the first column of the next
        // row.
        final boolean wrap = empty[0] >= mContent.getCountX() - 1;
        final int startX = wrap ? 0 : empty[0] + 1;
        final int startY = wrap ? empty[1] + 1 : empty[1];
        for (int y = startY; y <= target[1]; y++) {
            final int curStartX = y == startY ? startX : 0;
            final int curEndX = y < target[1] ?
                    mContent.getCountX () - 1 : target[0];
            for (int x = curStartX; x <= curEndX; x++) {
                View v = mContent.getChildAt(x,y);
                // The empty cell moves only when animateChildToPosition returns true; later moves
                // start 30, 57, 81 ms and so on after the first, each gap 10% shorter.
                if (mContent.animateChildToPosition(v, empty[0], empty[1],
                        230, delay)) {
                    empty[0] = x;
                    empty[1] = y;
                    delay += (int) delayAmount;
                    delayAmount *= 0.9;
                }
            }
        }
    } else {
        // Target before the empty cell: the mirror walk goes backwards from the previous cell,
        // wrapping to the last column of the row above when the empty cell is in column 0.
        final boolean wrap = empty[0] == 0;
        final int startX = wrap ? mContent.getCountX() - 1 : empty[0] - 1;
        final int startY = wrap ? empty[1] - 1 : empty[1];
        for (int y = startY; y >= target[1]; y--) {
            final int curStartX = y == startY ? startX : mContent.getCountX() - 1;
            final int curEndX = y > target[1] ? 0 : target[0];
            for (int x = curStartX; x >= curEndX; x--) {
                View v = mContent.getChildAt(x, y);
                if (mContent.animateChildToPosition(v, empty[0], empty[1],
                        230, delay)) {
                    empty[0] = x;
                    empty[1] = y;
                    delay += (int) delayAmount;
                    delayAmount *= 0.9;
                }
            }
        }
    }
}
    boolean readingOrderGreaterThan(int[] v1, int[] v2) {
    // A cell is later in reading order when it is in a lower row, or in the same row further
    // right.
    if (v1[1] > v2[1] || (v1[1] == v2[1] && v1[0] > v2[0])) {
            return true;
    }
        return false;
        }
    
    private float[] getDragViewVisualCenter(int x, int y, int xOffset, int yOffset,
	     DragView dragView, float[] recycle) {
	 float res[];
	 if (recycle == null) {
	     res = new float[2];
	 } else {
	     res = recycle;
	 }
	
	 // Visual top and left of the drag view
	 int left = x - xOffset;
	 // Top-left corner of the drag view; adding half its drag region gives the visual center.
	 int top = y - yOffset;
	
	 // In order to find the visual center, we shift by half the dragRect
	 res[0] = left + dragView.getDragRegion().width() / 2;
	 res[1] = top + dragView.getDragRegion().height() / 2;
	
	 return res;
 }
    
    @Override
    public void setInsets(Rect insets) {
        // Only the change in the bottom inset is applied, so repeat calls don't pile up; e.g.
        // padding 10 with old inset 0 and new inset 48 gives 58, and a second call with 48 keeps
        // 58.
        final int newBottomPadding = getPaddingBottom() + insets.bottom - mInsets.bottom;
        setPadding(getPaddingLeft(), getPaddingTop(),
                getPaddingRight(), newBottomPadding);
        mInsets.set(insets);
    }
    
}
