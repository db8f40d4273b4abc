/*
 * Shows a popup list menu for a fullscreen task's caption handle as its own overlay window and
 * sends item clicks, with the task id, to a MenuHandler. show and close both post to the main
 * looper, so creating, adding and dismissing the window all run on the main thread in the order
 * the calls were made. The popup window and its items are built once per instance and reused on
 * later shows, with MenuPolicy deciding which items are enabled and whether a fourth item exists.
 * While the menu is shown it listens to system dialog and display configuration observers.
 * onPopupWindowDismiss, installed on the popup window, unregisters these and notifies the dismiss
 * listener and the MenuHandler.
 */
package com.android.wm.shell.fullscreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.util.Slog;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.android.wm.shell.R;
import com.android.wm.shell.shared.annotations.ShellMainThread;
import com.garberex.appcompat.poplist.COUIIsolatedPopupListWindow;
import com.garberex.appcompat.poplist.PopupListItem;
import com.oplus.flexibletask.utils.LogUtils;
import com.oplus.splitscreen.observer.CloseSystemDialogObserver;
import com.oplus.splitscreen.observer.DisplayConfigurationObserver;
import com.oplus.zoom.common.ZoomDisplayController;

import java.util.ArrayList;

/**
 * Popup menu shown from the caption handle of a fullscreen task. It offers split screen,
 * freeform and close actions and, when the policy allows it, a single split action.
 *
 * Use {@link #show(int)} to show this menu and {@link #close()} to dismiss it. The menu closes
 * itself on outside touches, back or escape keys, focus loss, system dialog close requests and
 * display rotation changes, and reports this through {@link OnMenuDismissListener}.
 */
public class FullscreenCaptionHandleMenu implements
        CloseSystemDialogObserver.OnCloseSystemDialogListener,
        DisplayConfigurationObserver.OnDisplayConfigChangeListener {
    private Context mContext;
    private final Handler mMainHandler;
    /**
     * Set true only after addView returns. It stops showPopupListWindow from adding the window
     * twice and lets closeInner skip dismiss when nothing is shown.
     */
    private volatile boolean mIsShowing = false;
    private MenuPolicy mMenuPolicy;
    private MenuHandler mMenuHandler;
    private int mTaskId;

    /**
     * Vertical anchor of the menu in pixels, read once from resources. It is 0 if the resource id
     * is 0.
     */
    private final int mMarginMenuTop;
    /**
     * Half of this width centres the menu anchor horizontally over the caption.
     */
    private final int mCaptionWidth;
    private final int mCaptionHeight;

    private OnMenuDismissListener mDismissListener;

    private COUIIsolatedPopupListWindow mPopupWindow;
    /**
     * Click handling maps positions 0 to 3 to split screen, freeform, close and single split, so
     * the items must be added in exactly that order.
     */
    private final ArrayList<PopupListItem> mPopupListItems = new ArrayList<>();
    /**
     * Anchor point in pixels. showInner recomputes it on every show and showPopupListWindow reads
     * it.
     */
    private final Point mMenuPosition = new Point();

    private static final String TAG = "FullscreenCaptionHandleMenu";

    /**
     * Only read while the item list is built, and that happens once per instance. A policy change
     * made after the first show never reaches the menu.
     */
    public interface MenuPolicy {
        default boolean shouldEnableSplitscreenBtn() {
            return false;
        }

        default boolean shouldEnableFreeformBtn() {
            return false;
        }

        default boolean shouldShowSingleSplitBtn() {
            return false;
        }

        default boolean shouldSingleSplitBtnHighLight() {
            return false;
        }
    }

    /**
     * Every callback defaults to a no-op. Click callbacks receive the task id passed to the
     * constructor.
     */
    public interface MenuHandler {
        default void onSplitScreenBtnClick(int taskId) {
        }

        default void onFreeformBtnClick(int taskId) {
        }

        default void onCloseBtnClick(int taskId) {
        }

        default void onSingleSplitBtnClick(int taskId) {
        }

        default void onHandleMenuOpened() {
        }

        default void onHandleMenuClosed() {
        }
    }

    /**
     * Called from onPopupWindowDismiss with this menu, before MenuHandler.onHandleMenuClosed.
     */
    public interface OnMenuDismissListener {
        default void onHandleMenuDismiss(FullscreenCaptionHandleMenu menu) {
        }
    }

    /**
     * width and height are the caption size in pixels, and only width affects the menu position.
     * The handler is bound to the context's main looper, which is why show and close may be called
     * from any thread.
     */
    public FullscreenCaptionHandleMenu(Context context, int taskId,
            int width, int height, MenuPolicy menuPolicy, MenuHandler menuHandler) {
        mContext = context;
        mMenuPolicy = menuPolicy;
        mMenuHandler = menuHandler;
        mMainHandler = new Handler(context.getMainLooper());
        mTaskId = taskId;
        mCaptionWidth = width;
        mCaptionHeight = height;
        mMarginMenuTop = loadDimensionPixelSize(mContext.getResources(),
                R.dimen.fullscreen_caption_handle_menu_margin_top);
    }

    public void show(int positionOffsetX) {
        // Posting keeps window work on the main thread and queues it behind any close that was
        // posted earlier.
        mMainHandler.post(() -> showInner(positionOffsetX));
    }

    private void showInner(int positionOffsetX) {
        // Example: a caption 200 px wide with an offset of 30 gives an anchor x of 100 + 30 = 130,
        // and y is the top margin.
        mMenuPosition.set(mCaptionWidth / 2 + positionOffsetX, mMarginMenuTop);
        initPopupListWindow();
        showPopupListWindow();

        // Registration runs on every show and is undone in reset when the menu is dismissed.
        // Exceptions are swallowed so that the already shown menu is not affected.
        try {
            CloseSystemDialogObserver.getInstance().addListener(this);
            DisplayConfigurationObserver.getInstance().addListener(this);
        } catch (Exception e) {

        }
    }

    public void close() {
        // Posted in the same way as show, so a close issued right after show runs only after the
        // window has been added.
        mMainHandler.post(this::closeInner);
    }

    private void closeInner() {
        // Does nothing when no menu is showing. mIsShowing is also cleared in reset, whichever of
        // the two runs first.
        if (!mIsShowing) return;
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        mIsShowing = false;
    }

    private void showPopupListWindow() {
        // With both guards in place, a call before initPopupListWindow has run, or a call while
        // the menu is shown, does nothing.
        if (mPopupWindow == null) return;
        if (mIsShowing) return;

        final WindowManager.LayoutParams lp = getWindowParams();
        final View popupView = mPopupWindow.getContentView();

        // Wrapping the content in PopupDecorView sends outside touches and back or escape keys to
        // this menu's close.
        ViewGroup decorView = new PopupDecorView(popupView.getContext());
        decorView.addView(popupView);
        mPopupWindow.setContentView(decorView);
        // The anchor comes from mMenuPosition, which showInner computed just before this call.
        mPopupWindow.prepareShowMainMenu(
                COUIIsolatedPopupListWindow.c(mContext, mMenuPosition.x, mMenuPosition.y), 0, 0, false);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        lp.windowAnimations = com.support.poplist.R.style.Animation_COUI_IsolatedPopupListWindow;
        // The content view becomes its own window, using the parameters from getWindowParams.
        // mIsShowing is only set once this call has returned.
        wm.addView(mPopupWindow.getContentView(), lp);
        mIsShowing = true;
        onPopupWindowShown();
    }

    private void onPopupWindowShown() {
        if (mMenuHandler != null) mMenuHandler.onHandleMenuOpened();
    }

    private WindowManager.LayoutParams getWindowParams() {
        // The window is screen sized and placed at the top-left. FLAG_NOT_FOCUSABLE keeps it from
        // taking key focus, and FLAG_WATCH_OUTSIDE_TOUCH requests the ACTION_OUTSIDE events that
        // PopupDecorView turns into close.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        lp.format = PixelFormat.TRANSPARENT ;
        lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // Putting the task id in the title tells this window apart from other tasks' menus in
        // window listings.
        lp.setTitle("Handle Menu of Task=" + mTaskId);
        lp.setTrustedOverlay();
        lp.privateFlags = 16;
        lp.gravity = Gravity.START | Gravity.TOP;
        // Screen size is read again on every show. A rotation while the menu is shown closes it
        // instead of resizing it.
        lp.width = ZoomDisplayController.getInstance().getScreenWidth();
        lp.height = ZoomDisplayController.getInstance().getScreenHeight();

        return lp;
    }

    private void initPopupListWindow() {
        // Built once per instance, and every later show reuses this window and these items.
        if (mPopupWindow != null) return;

        ContextThemeWrapper popupContext = new ContextThemeWrapper(mContext,
                com.support.appcompat.R.style.Theme_COUI);
        mPopupWindow = new COUIIsolatedPopupListWindow(popupContext);
        mPopupListItems.clear();

        // One builder serves every item. Each item block calls b() first and a() last.
        PopupListItem.Builder builder = new PopupListItem.Builder();
        builder.b();
        builder.j = mContext.getDrawable(R.drawable.fullscreen_caption_handle_menu_icon_split);
        builder.l = mContext.getResources().getString(R.string.caption_menu_text_split);
        // Split and freeform take this flag from MenuPolicy, while close and single split always
        // set it to true.
        builder.h = mMenuPolicy.shouldEnableSplitscreenBtn();
        builder.c = 0;

        mPopupListItems.add(builder.a());

        builder.b();
        builder.j = mContext.getDrawable(R.drawable.fullscreen_caption_handle_menu_icon_freeform);
        builder.l = mContext.getResources().getString(R.string.caption_menu_text_zoom);
        builder.h = mMenuPolicy.shouldEnableFreeformBtn();
        builder.c = 0;

        mPopupListItems.add(builder.a());

        builder.b();
        builder.j = mContext.getDrawable(R.drawable.flexible_close_icon);
        builder.l = mContext.getResources().getString(R.string.zoom_close);
        builder.h = true;
        builder.c = 0;

        mPopupListItems.add(builder.a());

        // Appended last so that it lands at position 3, which is the position the click listener
        // maps to onSingleSplitBtnClick.
        if(mMenuPolicy.shouldShowSingleSplitBtn()) {
            boolean highlighted = mMenuPolicy.shouldSingleSplitBtnHighLight();
            builder.b();
            builder.j = mContext.getDrawable(R.drawable.fullscreen_caption_handle_menu_icon_inner_split);
            builder.l = mContext.getResources().getString(R.string.caption_menu_text_inner_split);
            builder.h = true;
            builder.g = highlighted ? 0 : -1;
            builder.d = highlighted ? 0 : -1;
            builder.c = 1;

            mPopupListItems.add(builder.a());
        }

        mPopupWindow.setItemList(mPopupListItems);
        // This is the only place onPopupWindowDismiss is called from, so every way of dismissing
        // the popup ends up there.
        mPopupWindow.a = () -> onPopupWindowDismiss();

        ViewTreeObserver viewTreeObserver = mPopupWindow.getContentView().getViewTreeObserver();
        // Losing window focus closes the menu through the same posted close path.
        viewTreeObserver.addOnWindowFocusChangeListener((hasFocus) -> {
            if (!hasFocus) {
                close();
            }
        });

        // A click is ignored if no handler is set or the item's o flag is false. Otherwise the
        // handler runs first and the menu then closes, for any position, including one past 3.
        AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {
            if (mMenuHandler == null) {
                return;
            }

            if (!mPopupListItems.get(position).o) {
                return;
            }

            if (position == 0) {
                mMenuHandler.onSplitScreenBtnClick(mTaskId);
            } else if (position == 1) {
                mMenuHandler.onFreeformBtnClick(mTaskId);
            } else if (position == 2) {
                mMenuHandler.onCloseBtnClick(mTaskId);
            } else if (position == 3) {
                mMenuHandler.onSingleSplitBtnClick(mTaskId);
            }

            close();
        };

        mPopupWindow.setOnItemClickListener(onItemClickListener);

        View listView = mPopupWindow.getMainMenuListView();
        // Runs on every layout of the list, so the touchable region follows the list as it moves
        // or changes size.
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v == null || mPopupWindow == null) {
                    return;
                }

                // Only the visible menu list should receive touches.
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                if (LogUtils.DEBUG) {
                    Slog.d(TAG, "getGlobalVisibleRect = " + rect);
                }

                // The list is laid out inside the window that showPopupListWindow added, so the
                // view root exists when this runs.
                mPopupWindow.getContentView().getViewRootImpl().setTouchableRegion(new Region(rect));
            }
        });
    }

    /**
     * Returns 0 for resource id 0 without a lookup. Otherwise getDimensionPixelSize converts the
     * dimension to whole pixels.
     */
    private int loadDimensionPixelSize(Resources resources, int resourceId) {
        int size = 0;
        if (resourceId == 0) {
            return size;
        }
        size = resources.getDimensionPixelSize(resourceId);
        return size;
    }

    /**
     * State and observers are cleared before any listener runs, so a listener that calls show
     * again starts from a menu that is not showing.
     */
    private void onPopupWindowDismiss() {
        reset();
        if (mDismissListener != null) mDismissListener.onHandleMenuDismiss(this);
        if (mMenuHandler != null) mMenuHandler.onHandleMenuClosed();
    }

    /**
     * Removal errors are swallowed, like registration errors, so the dismissal callbacks still
     * run.
     */
    private void reset() {
        mIsShowing = false;
        try {
            CloseSystemDialogObserver.getInstance().removeListener(this);
            DisplayConfigurationObserver.getInstance().removeListener(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onCloseSystemDialog() {
        close();
    }

    /**
     * Any rotation closes the menu, because both its anchor and its full-screen window size were
     * computed for the old rotation.
     */
    @ShellMainThread
    @Override
    public void onDisplayRotationChange(int fromRotation, int toRotation) {
        close();
    }

    /**
     * An inner class so that it can call the enclosing menu's close. It becomes the root view of
     * the menu window.
     */
    public class PopupDecorView extends FrameLayout {
        public PopupDecorView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Delivered because of FLAG_WATCH_OUTSIDE_TOUCH. The event is consumed once close has
            // been posted.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                close();
                return true;
            }
            return super.onTouchEvent(event);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Back and escape close the menu on key up only if this view tracked the matching
            // first key down. An up with no tracked down, or a repeated down, does not close it.
            // If there is no dispatcher state, the key falls through to the default handling.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    KeyEvent.DispatcherState keyDispatcherState = getKeyDispatcherState();
                    if (keyDispatcherState == null) {
                        break;
                    }
                    if (event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getRepeatCount() == 0) {
                        if (null != keyDispatcherState) {
                            keyDispatcherState.startTracking(event, this);
                        }
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (null != keyDispatcherState && keyDispatcherState.isTracking(event)) {
                            close();
                            return true;
                        }
                    }
                    break;
            }

            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Only one listener is kept. A new call replaces the old one, and null turns the notification
     * off.
     */
    public void setIsolatedOnDismissListener(OnMenuDismissListener listener) {
        mDismissListener = listener;
    }
}
