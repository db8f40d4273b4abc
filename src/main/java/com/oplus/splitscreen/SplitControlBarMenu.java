/*
 * Shows a floating popup over the split-screen control bar, with a horizontal row of app icons and
 * a fullscreen button. Taps are reported to a SplitControlBarMenuHandler together with the stage
 * flag given when the popup was shown. showAtLocation builds a fresh popup each time and fills
 * mAppItems, which the adapter, the view holders and the item decoration all read. It then shows
 * the popup and reports onControlBarClicked. An icon tap, a fullscreen tap, lost window focus and
 * hideMenu all close it by posting hidePopup to the main executor.
 */
package com.oplus.splitscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wm.shell.R;
import com.android.wm.shell.common.ShellExecutor;
import com.garberex.appcompat.poplist.COUIPopupWindow;
import com.oplus.splitscreen.util.SplitScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class SplitControlBarMenu extends SplitScreenBasePopup {
    public static final String ALL_APPS = "allApps";
    private static final String TAG = "SplitControlBarMenu";
    private int mAllIconViewPadding;
    private final List<AppMenuItem> mAppItems = new ArrayList<>();
    private final Context mContext;
    private AppIconListAdapter mIconAdapter;
    private final Executor mMainExecutor;
    private COUIPopupWindow mMenuPopup;
    private final SplitControlBarMenuHandler mMenuHandler;
    private boolean mShowForMainStage;
    /**
     * Created once, so every popup this menu shows is given the same token.
     */
    private final Binder mWindowToken = new Binder();

    /**
     * Spaces icons 8dp apart. Once there are at least two items, it widens the gap before the last
     * one and draws a 1dp by 24dp divider in that gap.
     */
    public class ItemDecoration extends RecyclerView.ItemDecoration {
        private final int mItemSpacing = DividerUtils.dpToPx(8.0f, SplitControlBarMenu.this.mContext.getResources());
        private Drawable mDivider;

        public ItemDecoration() {
            this.mDivider = SplitControlBarMenu.this.mContext.getDrawable(R.drawable.split_screen_menu_divider_1);
        }

        /**
         * Each item gets half the spacing, 4dp, on both sides. With two or more items the gap
         * between the last two grows to 8+2dp on the last item plus 8+3dp on the one before, 21dp
         * in place of 8dp. Left and right swap in right-to-left layout, where the last item sits
         * on the left. A single item gets only the 4dp halves.
         */
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int size = SplitControlBarMenu.this.mAppItems.size();
            int i = this.mItemSpacing;
            outRect.left = i / 2;
            outRect.right = i / 2;
            boolean isLayoutDirectionRtl = SplitScreenUtils.isLayoutDirectionRtl();
            if (size >= 2) {
                if (isLayoutDirectionRtl) {
                    if (parent.getChildAdapterPosition(view) == size - 1) {
                        outRect.right = this.mItemSpacing + DividerUtils.dpToPx(2.0f, SplitControlBarMenu.this.mContext.getResources());
                        outRect.left = this.mItemSpacing / 2;
                    }
                    if (parent.getChildAdapterPosition(view) == size - 2) {
                        int i2 = this.mItemSpacing;
                        outRect.right = i2 / 2;
                        outRect.left = i2 + DividerUtils.dpToPx(3.0f, SplitControlBarMenu.this.mContext.getResources());
                        return;
                    }
                    return;
                }
                if (parent.getChildAdapterPosition(view) == size - 1) {
                    outRect.left = this.mItemSpacing + DividerUtils.dpToPx(2.0f, SplitControlBarMenu.this.mContext.getResources());
                    outRect.right = this.mItemSpacing / 2;
                }
                if (parent.getChildAdapterPosition(view) == size - 2) {
                    int i3 = this.mItemSpacing;
                    outRect.left = i3 / 2;
                    outRect.right = i3 + DividerUtils.dpToPx(3.0f, SplitControlBarMenu.this.mContext.getResources());
                }
            }
        }

        /**
         * The left edge is the right edge of whichever of the last two children sits on the left,
         * plus 8+2dp. In the 21dp gap the divider therefore has 10dp before it, is 1dp wide and
         * leaves 10dp after. Its top is 6dp below that child's top.
         */
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int dividerTop;
            int size = SplitControlBarMenu.this.mAppItems.size();
            if (size >= 2) {
                int dividerLeft;
                if (SplitScreenUtils.isLayoutDirectionRtl()) {
                    dividerLeft = parent.getChildAt(size - 1).getRight() + this.mItemSpacing + DividerUtils.dpToPx(2.0f, SplitControlBarMenu.this.mContext.getResources());
                    dividerTop = parent.getChildAt(size - 1).getTop() + DividerUtils.dpToPx(6.0f, SplitControlBarMenu.this.mContext.getResources());
                } else {
                    dividerLeft = parent.getChildAt(size - 2).getRight() + this.mItemSpacing + DividerUtils.dpToPx(2.0f, SplitControlBarMenu.this.mContext.getResources());
                    dividerTop = parent.getChildAt(size - 2).getTop() + DividerUtils.dpToPx(6.0f, SplitControlBarMenu.this.mContext.getResources());
                }
                this.mDivider.setBounds(dividerLeft, dividerTop, DividerUtils.dpToPx(1.0f, SplitControlBarMenu.this.mContext.getResources()) + dividerLeft, DividerUtils.dpToPx(24.0f, SplitControlBarMenu.this.mContext.getResources()) + dividerTop);
                this.mDivider.draw(c);
            }
        }
    }

    public class IconViewHolder extends RecyclerView.ViewHolder {
        ImageView mIconImg;

        public IconViewHolder(View itemView) {
            super(itemView);
            this.mIconImg = (ImageView) itemView;
            // Hides the popup before reporting the tap. The package comes from the item at this
            // holder's current adapter position, and the stage flag from the last showAtLocation.
            this.mIconImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SplitControlBarMenu.this.hidePopupInMainThread();
                    if (SplitControlBarMenu.this.mMenuHandler != null) {
                        SplitControlBarMenu.this.mMenuHandler.onAppIconClick(AppMenuItem.getPkg((AppMenuItem) SplitControlBarMenu.this.mAppItems.get(IconViewHolder.this.getAdapterPosition())), SplitControlBarMenu.this.mShowForMainStage);
                    }
                }
            });
        }

        /**
         * Only the all-apps entry gets the inner padding computed in initMenuPopup, which shrinks
         * its drawable inside the icon view.
         */
        public void bind(AppMenuItem appMenuItem) {
            if ("allApps".equals(AppMenuItem.getPkg(appMenuItem))) {
                this.mIconImg.setPadding(SplitControlBarMenu.this.mAllIconViewPadding, SplitControlBarMenu.this.mAllIconViewPadding, SplitControlBarMenu.this.mAllIconViewPadding, SplitControlBarMenu.this.mAllIconViewPadding);
            }
            this.mIconImg.setImageDrawable(AppMenuItem.getIcon(appMenuItem));
        }
    }

    public class AppIconListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private AppIconListAdapter() {
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new IconViewHolder(LayoutInflater.from(SplitControlBarMenu.this.mContext).inflate(R.layout.split_screen_control_bar_menu_icon_item, parent, false));
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((IconViewHolder) holder).bind((AppMenuItem) SplitControlBarMenu.this.mAppItems.get(position));
        }

        public int getItemCount() {
            return SplitControlBarMenu.this.mAppItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }

    private RecyclerView mRv;

    /**
     * Every method defaults to doing nothing, so an implementation overrides only the events it
     * needs. Each one receives the stage flag passed to showAtLocation.
     */
    public interface SplitControlBarMenuHandler {
        default void onAppIconClick(String packageName, boolean mainStage) {
        }

        default void onControlBarClicked(boolean mainStage) {
        }

        default void onFullscreenClick(boolean mainStage) {
        }
    }

    /**
     * Pairs a package name, or ALL_APPS for the all-apps entry, with its icon. The static getters
     * throw NullPointerException for a null item.
     */
    public static class AppMenuItem {
        private Drawable mIcon;
        private String mPkg;

        public AppMenuItem(String pkg, Drawable icon) {
            this.mPkg = pkg;
            this.mIcon = icon;
        }

        public static Drawable getIcon(AppMenuItem instance) {
            return instance.mIcon;
        }

        public static String getPkg(AppMenuItem instance) {
            return instance.mPkg;
        }
    }

    public SplitControlBarMenu(Context context, ShellExecutor mainExecutor, SplitControlBarMenuHandler menuHandler) {
        super(context, mainExecutor);
        this.mContext = context;
        this.mMainExecutor = mainExecutor;
        this.mMenuHandler = menuHandler;
    }

    /**
     * Builds a new popup and content view on each call from showAtLocation, so a background set
     * for an earlier showing does not carry over. The popup closes on outside touches and routes
     * dismissal to onMenuPopupDismissed.
     */
    private void initMenuPopup() {
        this.mMenuPopup = new COUIPopupWindow(this.mContext);
        this.mMenuPopup.setBackgroundDrawable(null);
        this.mMenuPopup.setWindowLayoutType(2008);
        this.mMenuPopup.setDismissTouchOutside(true);
        this.mMenuPopup.setSplitTouchEnabled(false);
        this.mMenuPopup.setIsLaidOutInScreen(true);
        this.mMenuPopup.setInputMethodMode(2);
        this.mMenuPopup.setElevation((float) DividerUtils.dpToPx(12.0f, this.mContext.getResources()));
        this.mMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public final void onDismiss() {
                SplitControlBarMenu.this.onMenuPopupDismissed();
            }
        });
        initContentView();
        int mRoundIconSizeDp = DividerUtils.getIconDrawableSizeDp(this.mContext);
        if (mRoundIconSizeDp == 0) {
            this.mAllIconViewPadding = 0;
        } else {
            // The padding is half of 36dp times the share by which the round icon size falls short
            // of 60dp. For a 48dp icon at density 3 that is 108px * (1 - 48/60) / 2 = 10.8,
            // truncated to 10px. A size of 0 gives no padding.
            this.mAllIconViewPadding = (int) ((((double) DividerUtils.dpToPx(36.0f, this.mContext.getResources())) * (1.0d - (((double) mRoundIconSizeDp) / 60.0d))) / 2.0d);
        }
    }

    private void onMenuPopupDismissed() {
        onHidden();
    }

    /**
     * Inflates the menu with a default background, which showAtLocation replaces when there are
     * one to four icons.
     */
    private void initContentView() {
        View contentView = LayoutInflater.from(this.mContext).inflate(R.layout.split_screen_control_bar_menu, (ViewGroup) null);
        contentView.setBackground(this.mContext.getResources().getDrawable(R.drawable.split_screen_control_bar_menu_bg));
        contentView.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            public final void onWindowFocusChanged(boolean hasFocus) {
                SplitControlBarMenu.this.onContentWindowFocusChanged(hasFocus);
            }
        });
        this.mMenuPopup.setContentView(contentView);
        TextView fullBtn = (TextView) contentView.findViewById(R.id.full_btn);
        fullBtn.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                SplitControlBarMenu.this.onFullscreenButtonClick(view);
            }
        });
        this.mRv = (RecyclerView) contentView.findViewById(R.id.iconList);
        // A horizontal list that is not reversed.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this.mContext, 0, false);
        this.mRv.setLayoutManager(horizontalLayoutManager);
        // The negative 4dp padding on both sides equals the half-spacing the decoration adds
        // outside the first and last icons.
        int rightSpacingOffset = -DividerUtils.dpToPx(4.0f, this.mContext.getResources());
        this.mRv.setPadding(rightSpacingOffset, 0, rightSpacingOffset, 0);
        this.mRv.addItemDecoration(new ItemDecoration());
        this.mIconAdapter = new AppIconListAdapter();
        this.mRv.setAdapter(this.mIconAdapter);
    }

    /**
     * Losing window focus closes the menu through the same main-thread path the buttons use.
     */
    private void onContentWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            hidePopupInMainThread();
        }
    }

    private void onFullscreenButtonClick(View view) {
        hidePopupInMainThread();
        SplitControlBarMenuHandler splitControlBarMenuHandler = this.mMenuHandler;
        if (splitControlBarMenuHandler != null) {
            splitControlBarMenuHandler.onFullscreenClick(this.mShowForMainStage);
        }
    }

    public void hideMenu() {
        hidePopupInMainThread();
    }

    /**
     * Posting means dismissal runs on the main executor whatever thread calls this.
     */
    private void hidePopupInMainThread() {
        this.mMainExecutor.execute(new Runnable() {
            public final void run() {
                SplitControlBarMenu.this.hidePopup();
            }
        });
    }

    /**
     * Does nothing before the first showAtLocation, when no popup exists yet.
     */
    @Override
    public void hidePopup() {
        COUIPopupWindow cOUIPopupWindow = this.mMenuPopup;
        if (cOUIPopupWindow != null) {
            cOUIPopupWindow.dismiss();
        }
    }

    /**
     * Ignored while the popup is showing, so a visible menu keeps its items and stage flag and the
     * handler is not notified again. Otherwise it rebuilds the popup, replaces the items and
     * refreshes the adapter before showing.
     */
    public void showAtLocation(boolean mainStage, int x, int y, List<AppMenuItem> menuList) {
        COUIPopupWindow cOUIPopupWindow = this.mMenuPopup;
        if (cOUIPopupWindow == null || !cOUIPopupWindow.isShowing()) {
            initMenuPopup();
            this.mShowForMainStage = mainStage;
            if (!this.mAppItems.isEmpty()) {
                this.mAppItems.clear();
            }
            this.mAppItems.addAll(menuList);
            this.mIconAdapter.notifyDataSetChanged();
            // Picks a background sized for one to four icons. Any other count keeps the default
            // background from initContentView.
            if (this.mAppItems.size() == 1) {
                this.mMenuPopup.getContentView().setBackground(this.mContext.getResources().getDrawable(R.drawable.split_screen_control_bar_menu_bg_1));
            } else if (this.mAppItems.size() == 2) {
                this.mMenuPopup.getContentView().setBackground(this.mContext.getResources().getDrawable(R.drawable.split_screen_control_bar_menu_bg_2));
            } else if (this.mAppItems.size() == 3) {
                this.mMenuPopup.getContentView().setBackground(this.mContext.getResources().getDrawable(R.drawable.split_screen_control_bar_menu_bg_3));
            } else if (this.mAppItems.size() == 4) {
                this.mMenuPopup.getContentView().setBackground(this.mContext.getResources().getDrawable(R.drawable.split_screen_control_bar_menu_bg_4));
            }
            // Shown with the shared window token at the given x and y offsets.
            this.mMenuPopup.showAtLocation(this.mWindowToken, 49, x, y);
            onShown();
            SplitControlBarMenuHandler splitControlBarMenuHandler = this.mMenuHandler;
            // The handler hears of the click only once the menu is on screen.
            if (splitControlBarMenuHandler != null) {
                splitControlBarMenuHandler.onControlBarClicked(this.mShowForMainStage);
            }
        }
    }
}
