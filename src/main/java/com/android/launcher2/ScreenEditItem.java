/*
 * One tile in the screen-editing grid, standing for one workspace page, which turns taps on its
 * parts into page operations and reports each to a listener by code: 1 for delete, 2 for open, 3
 * for add and 4 for long press. Delete removes the workspace page and this tile, then moves every
 * later tile back one grid slot and lowers its ItemInfo id. setWorkspace, setLauncher and
 * setScreenClickListener must all run before the first tap, because onClick uses the workspace,
 * the launcher and the child views they set.
 */
package com.android.launcher2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class ScreenEditItem extends RelativeLayout implements View.OnClickListener,
        View.OnLongClickListener ,View.OnTouchListener{

    private ImageView item_content;
    private ImageButton item_del;
    private ImageView item_bg;
    private View item_del_click;
    private Drawable mPreview_border_light;
    private Drawable mPreview_border;
    private ImageButton mAdd_btn;
    private Workspace mWorkspace;
    /**
     * Page index of this tile, reread from the tag's ItemInfo id on each click; it is used both as
     * the workspace child index and as the grid position.
     */
    public int screenId;
    private boolean mIsCurrent;
    private Launcher mLauncher;
    /**
     * Works in step with updateItems: entry i of each belongs together. removeScreenItem puts the
     * deleted tile's params at index 0, so each moved tile takes the params of the tile before it.
     */
    private ArrayList<CellLayout.LayoutParams> itemsLayoutParams =
            new ArrayList<CellLayout.LayoutParams>();
    private ArrayList<ScreenEditItem> updateItems = new ArrayList<ScreenEditItem>();
    private ScreenEdit mScreenEdit;
    /**
     * Event handler (tap, etc) for ScreenEdit ItemLayout.
     */
    public interface onItemLayoutEventListener {
        /**
         * Handling area click, tap events..
         *
         * @param view View that originally created the event.
         * @param itemId type of event ItemLayout
         */
        void onItemEvent(View view,int itemId);
    }
    private onItemLayoutEventListener mItemEventListenner;
    /**
     * Columns in the editor grid: position p sits at cellX = p % 3, cellY = p / 3, so position 4
     * is (1, 1).
     */
    private static int CELL_COUNT_X = 3;
    /**
     * Smallest page count that deleting may leave, read from settings when the view is built.
     */
    private int mRemainScreens = 1;

    public ScreenEditItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRemainScreens = AlmostNexusSettingsHelper.getRemainScreens(mContext);
        setAlwaysDrawnWithCacheEnabled(false);
        setDrawingCacheEnabled(true);
    }

    public ScreenEditItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


    /**
     * Returns at once without a listener. Otherwise the tapped view picks the branch: delete
     * control, preview or background, or the add button.
     */
    public void onClick(View v) {
        if (mItemEventListenner == null)
            return;
        ItemInfo item = (ItemInfo)getTag();
        // The tile's id doubles as its workspace page index.
        screenId= (int) item.id;
        if (v == item_del || v == item_del_click) {
            // Deleting is allowed only while the page count is above the minimum. With a minimum
            // of 3 and 3 pages, this fails and the minimum message shows instead.
            if(mWorkspace.getChildCount() > mRemainScreens){
                CellLayout screen = (CellLayout)mWorkspace.getChildAt(screenId);
                if (screen != null) {
                    CellLayoutChildren childs = screen.getChildrenLayout();
                    // A page that still holds items asks for confirmation; an empty page is
                    // removed at once.
                    if(childs.getChildCount() > 0){
                        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                        alertDialog.setTitle(getResources().getString(R.string.dialog_title));
                        alertDialog.setMessage(getResources().getString(R.string.delete_dialog_prompt));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getResources().getString(android.R.string.ok),new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only on OK and reads the screenId field at that moment.
                                removeScreenItem(screenId);
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel),new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    }else{
                        removeScreenItem(screenId);
                    }
                }
            }else if(mWorkspace.getChildCount() == 1){
                Toast t = Toast.makeText(getContext(), R.string.delete_error, Toast.LENGTH_LONG);
    			t.show();
            } else {
                Toast toast = null;
                CharSequence msg = mLauncher.getString(R.string.screen_edit_minimum_screenedit, String.valueOf(mRemainScreens));
                if (!TextUtils.isEmpty(msg)) {
                    toast = Toast.makeText(mLauncher, msg, Toast.LENGTH_LONG);
                }
                if (toast != null) {
                    toast.show();
                }
            }
            // Sent whether or not a page was removed, and before any confirmation dialog is
            // answered.
            mItemEventListenner.onItemEvent(this,1);
        } else if (v == item_content|| v == item_bg) {//open click
            mLauncher.hideDesktop(false);
            // Uses the screenId set from this tap's tag.
            mWorkspace.snapToPage(screenId);
            mItemEventListenner.onItemEvent(this,2);
        }else if(v == mAdd_btn){
            // Refuses once 10 or more pages exist, so this path never goes beyond 10 pages.
            if(mWorkspace.getChildCount() > 9) {
                Toast t = Toast.makeText(getContext(), R.string.add_error, Toast.LENGTH_SHORT);
                t.show();
            } else {
                mLauncher.getScreenEdit().addScreenItem();
                // The editor tile is added before the workspace page at this tile's index.
                mWorkspace.addScreen(screenId);
                mWorkspace.requestLayout();
                mItemEventListenner.onItemEvent(this,3);
            }
        }
    }

    /**
     * Returns true to consume the long press, so no click follows it.
     */
    public boolean onLongClick(View v) {
        mItemEventListenner.onItemEvent(this,4);
        return true;
    }


    //set touch listenner
    public void setEventListener(onItemLayoutEventListener listener) {
        mItemEventListenner = listener;
    }

    /**
     * This tile's params are saved before it leaves its parent, so the next tile can take its
     * slot. The page is removed from the workspace before the tile is removed from the grid.
     */
    private void removeScreenItem(int screenId){
        itemsLayoutParams.clear();
        updateItems.clear();
        CellLayout.LayoutParams  lparams= (CellLayout.LayoutParams )this.getLayoutParams();
        itemsLayoutParams.add(lparams);
        // The tile sits inside the grid's children layout, whose parent is the CellLayout.
        CellLayout cell = (CellLayout)this.getParent().getParent();
        mWorkspace.removeScreen(screenId);
        cell.removeView(this);
        updateScreenEditLayout(cell, screenId);
        // When exactly 8 pages remain, ScreenEdit.addButtonScreen is called with that count.
        if(mWorkspace.getChildCount() == 8){
            LayoutInflater li=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mScreenEdit.addButtonScreen(li,mWorkspace.getChildCount());
        }
    }

    public void setWorkspace(Workspace workspace){
        mWorkspace = workspace;
    }

    public void setLauncher(Launcher launcher){
        mLauncher = launcher;
    }

    @Override
    protected void setChildrenDrawingCacheEnabled(boolean enabled) {
        // Turns each child's drawing cache on or off and rebuilds it at once, instead of leaving
        // that to the next draw.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            view.setDrawingCacheEnabled(enabled);
            // Update the drawing caches
            view.buildDrawingCache(true);
        }
    }

    @Override
    protected void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }
    /**
     * Does nothing to the visuals until setScreenClickListener has found item_bg. Both border
     * drawables are loaded once and kept; the light border marks the current page.
     */
    public void setCurrent(boolean isCurrent){
        mIsCurrent = isCurrent;
        if(item_bg != null){
            if(mPreview_border_light == null)
                mPreview_border_light =getContext().getResources().getDrawable(R.drawable.preview_bg_border_light);
            if(mPreview_border == null)
                mPreview_border =getContext().getResources().getDrawable(R.drawable.preview_bg_border);
            if(mIsCurrent){
                item_bg.setBackgroundDrawable(mPreview_border_light);
            }else{
                item_bg.setBackgroundDrawable(mPreview_border);
            }
        }
    }

    /**
     * Must run after inflation. Preview and background both lead to the open branch and both
     * report long presses; the two delete views take clicks only.
     */
    public void setScreenClickListener(ScreenEdit sl){
        mScreenEdit = sl;
        item_content = (ImageView)findViewById(R.id.item_content);
        item_del = (ImageButton)findViewById(R.id.item_del);
        item_del_click = findViewById(R.id.item_del_click);
        item_bg = (ImageView)findViewById(R.id.item_bg);
        item_content.setClickable(true);
        item_content.setOnClickListener(this);
        item_content.setOnLongClickListener(this);
        item_bg.setClickable(true);
        item_bg.setOnClickListener(this);
        item_bg.setOnLongClickListener(this);
        item_del.setClickable(true);
        item_del.setOnClickListener(this);
        item_del_click.setOnClickListener(this);
    }

    public void setScreenEdit(ScreenEdit sl){
        mScreenEdit = sl;
    }

    /**
     * Sends the add button's taps through this tile's onClick, which uses this tile's screenId.
     */
    public void setAddView(ImageButton btn){
        mAdd_btn = btn;
        mAdd_btn.setOnClickListener(this);
    }


    /**
     * Runs after this tile is gone, so childCount is one lower and the inclusive bound still
     * reaches the last old position. Example: tiles 0–4, delete 1 → childCount 4 → positions 2, 3,
     * 4 are taken, their ids become 1, 2, 3 and their cells (1,0), (2,0), (0,1).
     */
    private void updateScreenEditLayout(CellLayout cell,int screenId){
        CellLayoutChildren child = cell.getChildrenLayout();
        int childCount = child.getChildCount();
        int x,y;
        for(int i = screenId+1;i <= childCount; i++){
            x = i % CELL_COUNT_X;
            y = i / CELL_COUNT_X;
            ScreenEditItem itemLayout =
                    (ScreenEditItem) child.getChildAt(x,y);
            CellLayout.LayoutParams lparams= (CellLayout.LayoutParams )itemLayout.getLayoutParams();
            ItemInfo item = (ItemInfo)itemLayout.getTag();
            item.id -= 1;
            item.cellX = (int)item.id % CELL_COUNT_X;
            item.cellY = (int)item.id / CELL_COUNT_X;
            itemsLayoutParams.add(lparams);
            updateItems.add(itemLayout);
            // Every moved tile leaves the grid before any is added back, so each one goes into a
            // slot that is already free.
            cell.removeView(itemLayout);
        }
         final int count = updateItems.size();
         for(int i = 0;i < count; i++){
             CellLayout.LayoutParams layoutParams = itemsLayoutParams.get(i);
             ScreenEditItem itemLayout = updateItems.get(i);
             ItemInfo item = (ItemInfo)itemLayout.getTag();
             // Each tile is added again with its lowered id and the params taken from the tile
             // before it.
             cell.addViewToCellLayout(itemLayout, -1, (int)item.id, layoutParams, true);
        }
     }
}
