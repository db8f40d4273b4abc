/*
 * Shows a popup menu beside the split-screen divider and routes the chosen row to a
 * SplitMenuHandler. Public show and hide requests only post messages to mHandler, so each step
 * runs later on the handler's thread. A show message rebuilds the popup and its rows and adds an
 * anchor window; a second message then shows the popup against that anchor and registers for
 * close-dialog and display-config callbacks. Hiding dismisses the popup, and reset (run by the
 * dismiss listener or directly when nothing is visible) unregisters those callbacks and removes
 * the anchor window. SplitMenuPolicy decides which optional rows appear and whether they are
 * enabled.
 */
package com.oplus.splitscreen;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.android.wm.shell.R;
import com.android.wm.shell.common.split.SplitLayout;
import com.android.wm.shell.shared.annotations.ShellMainThread;
import com.android.wm.shell.splitscreen.DividerOrientation;
import com.garberex.appcompat.poplist.PopupListItem;
import com.oplus.splitscreen.observer.CloseSystemDialogObserver;
import com.oplus.splitscreen.observer.DisplayConfigurationObserver;
import com.oplus.splitscreen.util.LogUtil;
import com.oplus.splitscreen.util.SplitScreenUtils;
import com.oplus.splitscreen.util.StackDividerStatisticUtils;

import java.util.ArrayList;
import java.util.function.Supplier;

public class DividerMenu implements CloseSystemDialogObserver.OnCloseSystemDialogListener, DisplayConfigurationObserver.OnDisplayConfigChangeListener {
    private static final int MSG_HIDE_DIVIDER_MENU = 2;
    private static final int MSG_SHOW_DIVIDER_MENU = 1;
    private static final int MSG_SHOW_MENU_POPUP = 3;
    private static final String TAG = "DividerMenu";
    private View mDividerMenuAnchor;
    private DividerMenuPopupListWindow mDividerMenuPopup;
    /**
     * Dispatches by message code: 1 shows the menu, 2 hides it, 3 shows the popup, and any other
     * code is ignored. Because every step is a queued message, a later request can cancel pending
     * steps with removeMessages before they run.
     */
    private final Handler mHandler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int i = msg.what;
            if (i != 1) {
                if (i != 2) {
                    if (i == 3) {
                        DividerMenu.dispatchShowPopupMessage(DividerMenu.this);
                        return;
                    }
                    return;
                }
                DividerMenu.dispatchHideMessage(DividerMenu.this);
                return;
            }
            DividerMenu.dispatchShowMessage(DividerMenu.this);
        }
    };
    private final SplitMenuHandler mMenuHandler;
    private final SplitMenuPolicy mMenuPolicy;
    private final Supplier<SplitLayout> mSplitLayoutSupplier;
    private final Context mContext;
    private final WindowManager mWindowManager;

    public static void dispatchShowMessage(DividerMenu dividerMenu) {
        dividerMenu.showDividerMenu();
    }

    public static void dispatchShowPopupMessage(DividerMenu dividerMenu) {
        dividerMenu.showDividerMenuPopup();
    }

    public static void dispatchHideMessage(DividerMenu dividerMenu) {
        dividerMenu.hideDividerMenu();
    }

    /**
     * Builds an initial popup so that isShowing checks in notifyConfigurationChanged and the hide
     * path have a non-null window before the first show.
     */
    public DividerMenu(Context context, Supplier<SplitLayout> splitLayoutSupplier, SplitMenuPolicy menuPolicy, SplitMenuHandler menuHandler) {
        this.mContext = context;
        this.mWindowManager = context.getSystemService(WindowManager.class);
        this.mMenuHandler = menuHandler;
        this.mMenuPolicy = menuPolicy;
        this.mSplitLayoutSupplier = splitLayoutSupplier;
        initDividerMenuPopup();
    }

    /**
     * A configuration change hides the menu only while the popup is visible; otherwise nothing
     * happens.
     */
    public void notifyConfigurationChanged() {
        PopupWindow popupWindow = this.mDividerMenuPopup;
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }
        hideMenuIfNeed();
    }

    /**
     * Creates a fresh popup each time and replaces the previous one. Dismissing it runs reset, and
     * a row click goes to onMenuItemClick, which hides the menu afterwards.
     */
    private void initDividerMenuPopup() {
        DividerMenuPopupListWindow dividerMenuPopupListWindow = new DividerMenuPopupListWindow(this.mContext);
        this.mDividerMenuPopup = dividerMenuPopupListWindow;
        dividerMenuPopupListWindow.setDismissTouchOutside(true);
        this.mDividerMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override // android.widget.PopupWindow.OnDismissListener
            public final void onDismiss() {
                DividerMenu.this.reset();
            }
        });
        this.mDividerMenuPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
                DividerMenu.this.onMenuItemClick(adapterView, view, i, j);
            }
        });
    }

    /**
     * Maps the clicked row back to an action using the same conditions that built the list: row 0
     * always swaps, the save row exists only with a policy and the split-pair feature, and the
     * orientation row follows it. For example, without the save row position 1 toggles
     * orientation; with it, position 1 saves and 2 toggles. The menu is hidden after every click,
     * including a position that matches no action.
     */
    private void onMenuItemClick(AdapterView parent, View view, int position, long id) {
        SplitMenuHandler splitMenuHandler = this.mMenuHandler;
        if (splitMenuHandler == null) {
            return;
        }
        boolean hasSaveItem = this.mMenuPolicy != null && SplitToggleHelper.getInstance().hasSplitPairFeature();
        if (position == 0) {
            splitMenuHandler.onSwapDockedTask();
        } else if (position == 1 && hasSaveItem) {
            splitMenuHandler.onSaveSplitPair();
        } else if (position == (hasSaveItem ? 2 : 1)) {
            splitMenuHandler.toggleDividerOrientation();
        }
        hideMenuIfNeed();
    }

    /**
     * Clears any pending hide, show or popup message so only this latest request runs, then
     * records the open for statistics.
     */
    public void showMenuIfNeed() {
        LogUtil.debugD(TAG, "showMenuIfNeed");
        this.mHandler.removeMessages(MSG_HIDE_DIVIDER_MENU);
        this.mHandler.removeMessages(1);
        this.mHandler.removeMessages(3);
        this.mHandler.sendEmptyMessage(1);
        StackDividerStatisticUtils.getSplitScreenMenuOperationInfo().setOpenSplitMenuTriggered();
    }

    /**
     * Cancelling pending show and popup messages stops a queued show from reopening the menu after
     * this hide.
     */
    public void hideMenuIfNeed() {
        LogUtil.debugD(TAG, "hideMenuIfNeed");
        this.mHandler.removeMessages(1);
        this.mHandler.removeMessages(3);
        this.mHandler.removeMessages(MSG_HIDE_DIVIDER_MENU);
        this.mHandler.sendEmptyMessage(MSG_HIDE_DIVIDER_MENU);
        StackDividerStatisticUtils.onSplitScreenMenuOperation(this.mContext);
    }

    @Override
    public void onCloseSystemDialog() {
        hideMenuIfNeed();
    }

    @Override
    @ShellMainThread
    public void onDisplayRotationChange(int fromRotation, int targetRotation) {
    }

    /**
     * Does nothing while the popup is visible. Otherwise it rebuilds the popup, fills its rows and
     * adds the anchor window, then posts message 3 so the popup is shown in a later handler step,
     * after the anchor has been handed to the window manager.
     */
    private void showDividerMenu() {
        boolean isShowing = this.mDividerMenuPopup.isShowing();
        LogUtil.debugD(TAG, "showDividerMenu isShowing=" + isShowing);
        if (isShowing) {
            return;
        }
        initDividerMenuPopup();
        updateDividerMenuPopupAdapter();
        addDividerMenuAnchor();
        this.mHandler.removeMessages(3);
        this.mHandler.sendEmptyMessage(3);
    }

    /**
     * A visible popup is dismissed and its dismiss listener runs reset; otherwise reset is called
     * directly so the anchor and listeners are still cleared.
     */
    private void hideDividerMenu() {
        boolean isShowing = this.mDividerMenuPopup.isShowing();
        LogUtil.debugD(TAG, "showDividerMenu isShowing=" + isShowing);
        if (isShowing) {
            this.mDividerMenuPopup.dismiss();
        } else {
            reset();
        }
    }

    /**
     * Builds rows in the order onMenuItemClick expects: swap first (always present and enabled,
     * icon chosen from the current division), then save pair, then orientation toggle. With no
     * policy only the swap row is added.
     */
    private void updateDividerMenuPopupAdapter() {
        ArrayList<PopupListItem> itemList = new ArrayList<>();
        int resIcon = !DividerOrientation.isHorizontalDivision(this.mContext) ? R.drawable.split_screen_switch_horizontal : R.drawable.split_screen_switch_vertical;
        String text = this.mContext.getString(R.string.oplus_swap_split_screen_position);
        itemList.add(new PopupListItem(resIcon, text, true));

        if (this.mMenuPolicy != null && SplitToggleHelper.getInstance().hasSplitPairFeature()) {
            int resIcon2 = R.drawable.split_screen_save;
            String text2 = this.mContext.getString(R.string.oplus_save_split_screen_combination);
            // The save row is still listed when saving is not allowed, just disabled.
            boolean enabled = this.mMenuPolicy.canSaveSplitPair();
            itemList.add(new PopupListItem(resIcon2, text2, enabled));
        }
        if (this.mMenuPolicy != null && this.mMenuPolicy.supportToggleDividerOrientation()) {
                boolean isHorizontal = DividerOrientation.isHorizontalDivision(this.mContext);
                int resIcon3 = isHorizontal ? R.drawable.split_screen_switch_orientation_horizontal : R.drawable.split_screen_switch_orientation_vertical;
                String text3 = this.mContext.getString(isHorizontal ? R.string.oplus_split_screen_horizontal_orientation : R.string.oplus_split_screen_vertical_orientation);
                boolean enabled2 = this.mMenuPolicy.canToggleDividerOrientation();
                itemList.add(new PopupListItem(resIcon3, text3, enabled2));
        }
        DividerMenuAdapter menuAdapter = new DividerMenuAdapter(this.mContext, itemList);
        this.mDividerMenuPopup.setAdapter(menuAdapter);
    }

    /**
     * Adds a window whose top-left corner is where the popup should appear, so showing the popup
     * against the anchor view places it next to the divider. Returns early when an anchor is
     * already attached, since only removeDividerMenuAnchor clears the field.
     */
    private void addDividerMenuAnchor() {
        int translateY;
        int translateX;
        if (this.mDividerMenuAnchor != null) {
            return;
        }
        View inflate = View.inflate(this.mContext, R.layout.split_screen_divider_menu_anchor, null);
        this.mDividerMenuAnchor = inflate;
        boolean isHorizontalDivision = DividerOrientation.isHorizontalDivision(this.mContext);
        // Measures the popup against the divider's width for a horizontal division and its height
        // otherwise, so getWidth and getHeight below return the measured size.
        this.mDividerMenuPopup.measurePopupWindow(isHorizontalDivision ? this.mSplitLayoutSupplier.get().getDividerBounds().width() : this.mSplitLayoutSupplier.get().getDividerBounds().height());
        int popupWidth = this.mDividerMenuPopup.getWidth();
        int popupHeight = this.mDividerMenuPopup.getHeight();
        Rect dividerBound = this.mSplitLayoutSupplier.get().getDividerBounds();
        Rect screenBound = DividerUtils.getDisplayBounds(this.mSplitLayoutSupplier.get());
        int dividerCenterX = dividerBound.centerX();
        int dividerCenterY = dividerBound.centerY();
        boolean needMirrorUI = SplitScreenUtils.isLayoutDirectionRtl();
        // Centres the popup on the divider's centre; the result may be negative or run past the
        // display edge.
        int popupLeft = dividerCenterX - (popupWidth / 2);
        int popupTop = dividerCenterY - (popupHeight / 2);
        int widthAvail = screenBound.width() - popupLeft;
        int heightAvail = screenBound.height() - popupTop;
        // A popup that would overflow the right edge is moved back to end at it. For example,
        // display width 1080, popup width 400 and divider centre x 1000 give popupLeft 800 and
        // widthAvail 280, so translateX becomes 680. The bottom edge is handled the same way
        // below.
        if (widthAvail <= popupWidth) {
            translateX = screenBound.width() - popupWidth;
        } else {
            translateX = popupLeft;
        }
        if (heightAvail <= popupHeight) {
            translateY = screenBound.height() - popupHeight;
        } else {
            translateY = popupTop;
        }
        int minOffset = DividerUtils.dpToPx(40.0f, this.mContext.getResources());
        // Both offsets are raised to at least 40 dp, which also replaces a negative position: a
        // 400 px popup centred at x 100 gives popupLeft -100, which becomes the minimum offset.
        int translateX2 = Math.max(translateX, minOffset);
        int translateY2 = Math.max(translateY, minOffset);
        int width = screenBound.width();
        int height = screenBound.height();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = 536;
        lp.privateFlags |= 16;
        lp.format = -3;
        // The window spans from the chosen offset to the right and bottom of the display bounds.
        lp.width = width - translateX2;
        lp.height = height - translateY2;
        lp.x = translateX2;
        lp.y = translateY2;
        lp.type = 2003;
        lp.setTitle("DividerMenuAnchor");
        // Under right-to-left layout the horizontal gravity is END, so lp.x is measured from the
        // right edge instead of the left.
        int gravity = needMirrorUI ? Gravity.END : Gravity.START;
        lp.gravity = gravity | 48;
        lp.layoutInDisplayCutoutMode = 3;
        this.mDividerMenuAnchor.setSystemUiVisibility(772);
        this.mWindowManager.addView(this.mDividerMenuAnchor, lp);
    }

    /**
     * Clearing the field after removal lets the next show add a new anchor and makes repeated
     * calls do nothing.
     */
    private void removeDividerMenuAnchor() {
        View view = this.mDividerMenuAnchor;
        if (view != null) {
            this.mWindowManager.removeView(view);
            this.mDividerMenuAnchor = null;
        }
    }

    /**
     * Undoes what showDividerMenuPopup and addDividerMenuAnchor set up whenever the menu closes.
     * Any exception thrown during these removals is discarded.
     */
    private void reset() {
        try {
            CloseSystemDialogObserver.getInstance().removeListener(this);
            DisplayConfigurationObserver.getInstance().removeListener(this);
            removeDividerMenuAnchor();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the popup on the anchor's divider_menu_anchor view and starts listening for
     * close-dialog and display-config events, both of which hide the menu. If no anchor is
     * attached, nothing is shown or registered.
     */
    private void showDividerMenuPopup() {
        if (this.mDividerMenuPopup.isShowing()) {
            return;
        }
        View view = this.mDividerMenuAnchor;
        if (view != null) {
            this.mDividerMenuPopup.show(view.findViewById(R.id.divider_menu_anchor));
            CloseSystemDialogObserver.getInstance().addListener(this);
            DisplayConfigurationObserver.getInstance().addListener(this);
        }
    }

    /**
     * Receives the menu actions; each default does nothing, so an implementer overrides only the
     * actions it supports.
     */
    public interface SplitMenuHandler {
        default void onSwapDockedTask() {
        }

        default void onSaveSplitPair() {
        }

        default void toggleDividerOrientation() {
        }
    }

    /**
     * By default the orientation row is hidden and disabled, and saving a split pair is allowed.
     */
    public interface SplitMenuPolicy {
        default boolean supportToggleDividerOrientation() {
            return false;
        }

        default boolean canToggleDividerOrientation() {
            return false;
        }

        default boolean canSaveSplitPair() {
            return true;
        }
    }
}
