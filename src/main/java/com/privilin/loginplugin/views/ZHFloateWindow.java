/*
 * Builds and runs a floating button that sits in its own system window over the activity. It is
 * made of a left panel holding a message badge, two further panels that slide out beside it, a
 * count badge and a red dot. setContext must be called first, because init, show and the other
 * methods use the activity, handler, hideRunnable and screenWidth it sets. init then builds the
 * views and the static window params, and show adds the root view to the WindowManager and snaps
 * it to an edge. The chosen edge and shrinkEnabled set state, which decides the panel order, the
 * shrink background and the slide direction, while badge visibility and text follow flags and
 * counts read from ZHUserInfo.
 */
package com.privilin.loginplugin.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.loginplugin.PreferenceStore;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.protocols.EventReportProtocol;
import com.privilin.loginplugin.resource.ResourceHelper;
import com.privilin.payPlugin.DensityUtils;

public final class ZHFloateWindow
    implements View.OnClickListener
{

    /**
     * Filled on the first getInstance call. The constructor is public, so other instances can
     * exist, and they share the static windowManager and windowParams.
     */
    private static ZHFloateWindow instance;
    Activity activity;
    /**
     * Count badge placed beside the right panel in rootLayout. invalidate shows it in place of
     * messageBadge under the conditions checked there.
     */
    TextView countBadge;
    boolean dismissed;
    /**
     * Layout params of messageBadge inside leftPanel. snapToEdge flips their gravity so the badge
     * sits on the side away from the chosen edge.
     */
    FrameLayout.LayoutParams badgeParams;
    /**
     * An 11 dp dot placed at the right panel's top corner. show and onClick hide it once getAcRed
     * is true.
     */
    TextView redDot;
    private RelativeLayout.LayoutParams redDotParams;
    boolean hidePending;
    private RelativeLayout.LayoutParams countBadgeParams;
    FloateListener callback;
    Drawable normalBackground;
    private Drawable shrinkLeftBackground;
    private Drawable shrinkRightBackground;
    private ResourceHelper drawableLoader;
    Handler handler;
    Runnable hideRunnable;
    /**
     * Static, so these outlive any one instance. init creates them only while they are null and
     * reuses them on later calls.
     */
    static WindowManager windowManager = null;
    static android.view.WindowManager.LayoutParams windowParams = null;
    /**
     * Display width in pixels, read once in setContext. snapToEdge parks the window at plus or
     * minus half of it.
     */
    private int screenWidth = 0;
    /**
     * Guards addView and removeView so that each runs once per show/hide cycle.
     */
    private boolean shown = false;
    private RelativeLayout.LayoutParams rightPanelParams;
    RelativeLayout.LayoutParams leftPanelParams;
    private RelativeLayout.LayoutParams middlePanelParams1;
    FrameLayout middlePanel;
    FrameLayout leftPanel;
    RelativeLayout rightPanel;
    RelativeLayout rootLayout;
    TextView messageBadge;
    /**
     * When true, badges stay visible even with no unread messages.
     */
    boolean alwaysShowBadge;
    /**
     * When true, snapping to an edge picks a shrink state and posts hideRunnable to run 3 seconds
     * later.
     */
    boolean shrinkEnabled;
    /**
     * Edge and mode of the window. shrinkToEdge reads it to pick the background, and expandPanels
     * reads it to pick the slide direction.
     */
    FloateState state;
    /**
     * These ids are used both as view ids, so RelativeLayout rules can anchor to the panels, and
     * as the cases in onClick.
     */
    private static final int ID_LEFT_BASE = 0x20001;
    private static final int ID_MIDDLE_BASE = 0x20002;
    private static final int ID_RIGHT_BASE = 0x20003;

    public static ZHFloateWindow getInstance(){
    	
    	if(instance==null){
    		instance = new ZHFloateWindow();
    	}
    	return instance;
    }
    
    /**
     * The default state and a null leftPanel mean init builds the view tree on first use.
     */
    public ZHFloateWindow() {
        alwaysShowBadge = false;
        leftPanel = null;
        state = FloateState.moveToLeft;
    }

    /**
     * Brings the window back to full size: a 66 dp left panel, a 50 dp high window and the normal
     * background, and it cancels any pending hideRunnable. It acts only while leftPanel is
     * enabled, which show turns on and hide turns off. With hidePanels, the slide-out panels and
     * the dot are hidden first.
     */
    final void restoreNormal(boolean hidePanels) {
        if (leftPanel.isEnabled()) {
            if (hidePanels) {
                redDot.setVisibility(View.INVISIBLE);
                // The count badge is made invisible only when there is something it could be
                // counting; otherwise its visibility is left as it was.
                if (alwaysShowBadge ||
                    ZHUserInfo.getInstance().getMessageTotalNum() > 0) {
                    countBadge.setVisibility(View.INVISIBLE);
                }
                middlePanel.setVisibility(View.INVISIBLE);
                rightPanel.setVisibility(View.INVISIBLE);
            }
            handler.removeCallbacks(hideRunnable);
            leftPanelParams.width = DensityUtils.dp2px(66, activity);
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.height = DensityUtils.dp2px(50, activity);
            badgeParams.width = DensityUtils.dp2px(16, activity);
            badgeParams.height = DensityUtils.dp2px(16, activity);
            leftPanel.setBackgroundDrawable(normalBackground);
            // messageBadge comes back only when the count badge is GONE, so the two badges are not
            // shown together.
            if ((alwaysShowBadge ||
                 ZHUserInfo.getInstance().getMessageTotalNum() > 0) &&
                countBadge.getVisibility() == View.GONE) {
                messageBadge.setVisibility(View.VISIBLE);
            }
            // getAcRed becomes true after a click on the right panel (see onClick), and from then
            // on the dot stays hidden.
            if (ZHUserInfo.getInstance().getAcRed()) {
                redDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    // A touch counts as a tap while it moved less than 5 px on both axes
    static boolean isSmallMove(int startX, int startY, int endX, int endY) {
        return Math.abs(endX - startX) < 5 && Math.abs(endY - startY) < 5;
    }

    /**
     * Collapses the window to a 30 dp strip in a 60 dp high window. GONE, unlike INVISIBLE, drops
     * the panels and badges from layout, so the wrap-content window narrows with them. The
     * background is picked from state, so the two move states keep whatever background they
     * already had.
     */
    final void shrinkToEdge() {
        if (leftPanel.isEnabled()) {
            redDot.setVisibility(View.GONE);
            countBadge.setVisibility(View.GONE);
            middlePanel.setVisibility(View.GONE);
            rightPanel.setVisibility(View.GONE);
            if (alwaysShowBadge ||
                ZHUserInfo.getInstance().getMessageTotalNum() > 0) {
                messageBadge.setVisibility(View.VISIBLE);
            }
            leftPanelParams.width = DensityUtils.dp2px(30, activity);
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.height = DensityUtils.dp2px(60, activity);
            badgeParams.width = DensityUtils.dp2px(16, activity);
            badgeParams.height = DensityUtils.dp2px(16, activity);
            if (state == FloateState.shrinkToLeft) {
                leftPanel.setBackgroundDrawable(shrinkLeftBackground);
            } else if (state == FloateState.shrinkToRight) {
                leftPanel.setBackgroundDrawable(shrinkRightBackground);
            }
        }
    }

    /**
     * Orders the row as left panel, middle panel, right panel from the parent's left.
     * RelativeLayout keeps one anchor per rule verb, so a new RIGHT_OF replaces the old one. Rules
     * that attachToRight set under other verbs would stay and conflict, so those are removed
     * first.
     */
    final void attachToLeft() {
        rightPanelParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftPanelParams.removeRule(RelativeLayout.RIGHT_OF);
        middlePanelParams1.removeRule(RelativeLayout.RIGHT_OF);
        countBadgeParams.removeRule(RelativeLayout.RIGHT_OF);
        redDotParams.removeRule(RelativeLayout.LEFT_OF);

        middlePanelParams1.addRule(RelativeLayout.RIGHT_OF,
                                   ID_LEFT_BASE);
        rightPanelParams.addRule(RelativeLayout.RIGHT_OF,
                                 ID_MIDDLE_BASE);
        countBadgeParams.addRule(RelativeLayout.LEFT_OF,
                                 ID_RIGHT_BASE);

        // The dot sits right of the right panel, and its -14 dp left margin pulls it back over the
        // panel's top corner.
        redDotParams.addRule(RelativeLayout.RIGHT_OF,
                             ID_RIGHT_BASE);

        countBadgeParams.setMargins(
            DensityUtils.dp2px(0, activity), 
            DensityUtils.dp2px(3, activity),
            DensityUtils.dp2px(3, activity), 
            DensityUtils.dp2px(0, activity));

        redDotParams.setMargins(DensityUtils.dp2px(-14, activity), DensityUtils.dp2px(5, activity), 
                             DensityUtils.dp2px(0, activity),
                             DensityUtils.dp2px(0, activity));
    }

    /**
     * Mirrors attachToLeft: the right panel goes against the parent's left, then the middle panel,
     * then leftPanel last in the row. The count badge moves right of the right panel, and the dot
     * overlaps the panel's other corner through a -14 dp right margin.
     */
    final void attachToRight() {

        rightPanelParams.removeRule(RelativeLayout.RIGHT_OF);
        middlePanelParams1.removeRule(RelativeLayout.RIGHT_OF);
        countBadgeParams.removeRule(RelativeLayout.LEFT_OF);
        redDotParams.removeRule(RelativeLayout.RIGHT_OF);

        rightPanelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftPanelParams.addRule(RelativeLayout.RIGHT_OF,
                                ID_MIDDLE_BASE);
        middlePanelParams1.addRule(RelativeLayout.RIGHT_OF,
                                   ID_RIGHT_BASE);
        countBadgeParams.addRule(RelativeLayout.RIGHT_OF,
                                 ID_RIGHT_BASE);
        redDotParams.addRule(RelativeLayout.LEFT_OF,
                             ID_RIGHT_BASE);

        countBadgeParams.setMargins(
            DensityUtils.dp2px(3, activity), 
            DensityUtils.dp2px(3, activity),
            DensityUtils.dp2px(0, activity), 
            DensityUtils.dp2px(0, activity));

        redDotParams.setMargins(
            DensityUtils.dp2px(0, activity), 
            DensityUtils.dp2px(5, activity),
            DensityUtils.dp2px(-14, activity),
            DensityUtils.dp2px(0, activity));
    }

    /**
     * Chooses an edge by the sign of windowParams.x: negative goes left, and zero or more goes
     * right. With a 1080 px screen, an x of -200 becomes -540 and an x of 0 becomes 540.
     */
    final void snapToEdge() {
        if (windowParams.x < 0) {
            windowParams.x = -screenWidth / 2;
            if (shrinkEnabled) {
                state = FloateState.shrinkToLeft;
                attachToLeft();
                handler.postDelayed(hideRunnable, 3000L);
            } else {
                state = FloateState.moveToLeft;
                attachToLeft();
            }
            // On the left edge the message badge goes to the panel's right side, and on the right
            // edge to its left side.
            badgeParams.gravity = Gravity.RIGHT;
        } else {
            windowParams.x = screenWidth / 2;
            if (shrinkEnabled) {
                state = FloateState.shrinkToRight;
                attachToRight();
                handler.postDelayed(hideRunnable, 3000L);
            } else {
                state = FloateState.moveToRight;
                attachToRight();
            }
            badgeParams.gravity = Gravity.LEFT;
        }
        // The new badge gravity, x and sizes reach the views only through these two calls.
        // updateViewLayout expects rootLayout to be attached to the window manager already, as
        // show does before calling this.
        messageBadge.setLayoutParams(badgeParams);
        windowManager.updateViewLayout(rootLayout, windowParams);
    }

    /**
     * Slides the middle and right panels out from behind leftPanel over 300 ms and hides
     * messageBadge. Each animation starts offset by the widths in front of it. With leftPanel 198
     * px and middlePanel 99 px wide, on the left edge the middle panel starts at -198 and the
     * right panel at -297; on the right edge the same distances are positive.
     */
    final void expandPanels() {
        messageBadge.setVisibility(View.GONE);
        if (state != FloateState.moveToLeft && state != FloateState.shrinkToLeft) {
            if (state == FloateState.moveToRight
                    || state == FloateState.shrinkToRight) {
                TranslateAnimation middleAnimation =
                    new TranslateAnimation(leftPanel.getWidth(), 0.0F, 0.0F, 0.0F);
                TranslateAnimation rightAnimation =
                    new TranslateAnimation(leftPanel.getWidth() + middlePanel.getWidth(),
                                           0.0F, 0.0F, 0.0F);
                middleAnimation.setDuration(300L);
                rightAnimation.setDuration(300L);
                rightPanel.setVisibility(View.VISIBLE);
                middlePanel.setVisibility(View.VISIBLE);
                middlePanel.setAnimation(middleAnimation);
                middlePanel.startAnimation(middleAnimation);
                rightPanel.setAnimation(rightAnimation);
                rightPanel.startAnimation(rightAnimation);
                middleAnimation.setAnimationListener(new RightExpandListener(this));
            }
        } else {
            TranslateAnimation middleAnimation =
                new TranslateAnimation(0 - leftPanel.getWidth(), 0.0F, 0.0F, 0.0F);
            TranslateAnimation rightAnimation =
                new TranslateAnimation(0 - leftPanel.getWidth() - middlePanel.getWidth(),
                                       0.0F, 0.0F, 0.0F);
            middleAnimation.setDuration(300L);
            rightAnimation.setDuration(300L);
            rightPanel.setVisibility(View.VISIBLE);
            middlePanel.setVisibility(View.VISIBLE);
            middlePanel.setAnimation(middleAnimation);
            middlePanel.startAnimation(middleAnimation);
            rightPanel.startAnimation(rightAnimation);
            middleAnimation.setAnimationListener(new LeftExpandListener(this));
        }
    }

	public final Activity getActivity() {
    	return activity;
   }

    /**
     * Loads the five drawables by file name on every call, but creates the view tree, window
     * params and window manager only when they are missing. Needs setContext first for activity
     * and drawableLoader.
     */
    public final void init() {
        normalBackground =
            drawableLoader.getDrawable("floate_normal.png");
        shrinkLeftBackground =
            drawableLoader.getDrawable("floate_small_left.png");
        shrinkRightBackground =
            drawableLoader.getDrawable("floate_small_right.png");
        Drawable userCenterDrawable =
            drawableLoader.getDrawable("floate_user_center.png");
        Drawable activityDrawable =
            drawableLoader.getDrawable("floate_activity.png");
        shown = false;

        // After a first init on this instance all three are set, so later calls keep the existing
        // views. The reloaded backgrounds reach leftPanel only when restoreNormal or shrinkToEdge
        // next sets one.
        if (leftPanel == null || windowManager == null ||
            windowParams == null) {
            rootLayout =
                    new RelativeLayout(activity.getApplicationContext());
            android.view.ViewGroup.LayoutParams rootLayoutParams =
                new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            rootLayout.setLayoutParams(rootLayoutParams);

            leftPanel =
                    new FrameLayout(activity.getApplicationContext());
            leftPanel.setId(ID_LEFT_BASE);
            leftPanelParams =
                    new RelativeLayout.LayoutParams(
                        DensityUtils.dp2px(66, activity),
                        DensityUtils.dp2px(50, activity));
            leftPanel.setLayoutParams(leftPanelParams);
            leftPanel.setBackgroundDrawable(normalBackground);

            messageBadge = new TextView(activity);
            badgeParams =
                    new FrameLayout.LayoutParams(
                        DensityUtils.dp2px(16, activity),
                        DensityUtils.dp2px(16, activity));
            badgeParams.gravity = Gravity.RIGHT;
            messageBadge.setBackgroundDrawable(DensityUtils.createBadgeDrawable(Paint.Style.FILL));
            messageBadge.setLayoutParams(badgeParams);
            messageBadge.setTextSize(DensityUtils.scaleTextSize(8, activity));
            messageBadge.setTextColor(Color.WHITE);
            messageBadge.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);

            middlePanel = new FrameLayout(activity.getApplicationContext());
            middlePanel.setId(ID_MIDDLE_BASE);
            middlePanelParams1 =
                    new android.widget.RelativeLayout.LayoutParams(
                        DensityUtils.dp2px(33, activity),
                        DensityUtils.dp2px(42, activity));
            middlePanelParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            middlePanelParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The middle and right panels start in the same left-edge order that attachToLeft
            // produces, as do the count badge and dot rules further down.
            middlePanelParams1.addRule(RelativeLayout.RIGHT_OF,
                                       ID_LEFT_BASE);
            middlePanel.setLayoutParams(middlePanelParams1);
            // setMargins after setLayoutParams still takes effect, because the view holds this
            // same params object and reads the margins at the next layout.
            middlePanelParams1.setMargins(
                DensityUtils.dp2px(8, activity), 
                DensityUtils.dp2px(10, activity),
                DensityUtils.dp2px(8, activity), 
                DensityUtils.dp2px(1, activity));
            middlePanel.setBackgroundDrawable(userCenterDrawable);

            rightPanel = new RelativeLayout(activity.getApplicationContext());
            rightPanel.setId(ID_RIGHT_BASE);
            rightPanelParams =
                    new android.widget.RelativeLayout.LayoutParams(
                        DensityUtils.dp2px(33, activity),
                        DensityUtils.dp2px(42, activity));
            rightPanelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rightPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rightPanelParams.addRule(RelativeLayout.RIGHT_OF,
                                     ID_MIDDLE_BASE);
            rightPanel.setLayoutParams(rightPanelParams);
            rightPanelParams.setMargins(
                DensityUtils.dp2px(8, activity), 
                DensityUtils.dp2px(10, activity),
                DensityUtils.dp2px(8, activity), 
                DensityUtils.dp2px(1, activity));
            rightPanel.setBackgroundDrawable(activityDrawable);
            rightPanel.setOnClickListener(this);

            redDot = new TextView(activity);
            redDotParams =
                    new android.widget.RelativeLayout.LayoutParams(
                        DensityUtils.dp2px(11, activity),
                        DensityUtils.dp2px(11, activity));
            redDotParams.addRule(RelativeLayout.RIGHT_OF,
                                 ID_RIGHT_BASE);
            redDotParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            redDot.setBackgroundDrawable(DensityUtils.createBadgeDrawable(Paint.Style.FILL));
            redDot.setLayoutParams(redDotParams);

            countBadge = new TextView(activity);
            countBadgeParams =
                    new android.widget.RelativeLayout.LayoutParams(
                        DensityUtils.dp2px(12, activity),
                        DensityUtils.dp2px(12, activity));
            countBadgeParams.addRule(RelativeLayout.LEFT_OF,
                                     ID_RIGHT_BASE);
            countBadgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            countBadge.setBackgroundDrawable(DensityUtils.createBadgeDrawable(Paint.Style.FILL));
            countBadge.setLayoutParams(countBadgeParams);
            countBadge.setTextSize(DensityUtils.scaleTextSize(5, activity));
            countBadge.setTextColor(Color.WHITE);
            countBadge.setGravity(Gravity.CENTER);
            countBadgeParams.setMargins(
                DensityUtils.dp2px(0, activity), 
                DensityUtils.dp2px(3, activity),
                DensityUtils.dp2px(3, activity), 
                DensityUtils.dp2px(0, activity));

            leftPanel.addView(messageBadge);
            rootLayout.addView(leftPanel);
            rootLayout.addView(middlePanel);
            rootLayout.addView(countBadge);
            rootLayout.addView(redDot);
            rootLayout.addView(rightPanel);

            // Only the message badge starts visible. The middle and right panels appear through
            // expandPanels, and the count badge through invalidate.
            middlePanel.setVisibility(View.GONE);
            countBadge.setVisibility(View.GONE);
            redDot.setVisibility(View.GONE);
            rightPanel.setVisibility(View.GONE);
            messageBadge.setVisibility(View.VISIBLE);
        }
        if (windowParams == null) {
            windowParams = new WindowManager.LayoutParams();
            // TYPE_PHONE creates a system-level window above the activity. FLAG_NOT_FOCUSABLE
            // keeps key input going to the window behind it.
            windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            windowParams.format = 1;
            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.height =
                    DensityUtils.dp2px(50, activity);

            // New params have x 0, so the window starts at -screenWidth / 2, the same left-edge
            // position snapToEdge uses.
            windowParams.x = -(screenWidth - windowParams.x) / 2;
            windowParams.y = 0;
        }
        if (windowManager == null) {
            windowManager =
                    (WindowManager) activity.getApplicationContext().getSystemService("window");
        }

        // The badge is hidden again here even when the view tree is reused. show or invalidate
        // bring it back when there are messages.
        if (!alwaysShowBadge) {
            messageBadge.setVisibility(View.INVISIBLE);
        }

        // The touch listener is replaced on every init, and state is reset to the left edge to
        // match the layout rules built above.
        rootLayout.setOnTouchListener(new FloateTouchListener(this));
        state = FloateState.moveToLeft;
    }

    public final void markHidePending() {
        hidePending = true;
    }

    /**
     * Does nothing when DensityUtils.isFloateDisabled reports true. The add, enable and snap steps
     * run only while not shown, so repeated calls do not add rootLayout twice.
     */
    public final void show() {
        if (DensityUtils.isFloateDisabled(activity)) {
            return;
        }

        // With this flag set to "1", the slide-out panels and the count badge are taken out of
        // layout, and invalidate, which needs "0" for the count badge, uses messageBadge instead.
        if ("1".equals(ZHUserInfo.getInstance().getAliNoPwdAuth())) {
            rightPanel.setVisibility(View.GONE);
            middlePanel.setVisibility(View.GONE);
            countBadge.setVisibility(View.GONE);
        }
        if (!shown) {
            if (windowManager != null && leftPanel != null &&
                windowParams != null) {
                // Enabling leftPanel is what lets restoreNormal and shrinkToEdge act; hide
                // disables it again.
                leftPanel.setEnabled(true);
                windowManager.addView(rootLayout, windowParams);
                shown = !shown;
                if (shrinkEnabled) {
                    handler.postDelayed(hideRunnable, 3000L);
                }
            }
            snapToEdge();
            if ((alwaysShowBadge ||
                 ZHUserInfo.getInstance().getMessageTotalNum() > 0) &&
                countBadge.getVisibility() == View.GONE) {
                messageBadge.setVisibility(View.VISIBLE);
            }

            if (ZHUserInfo.getInstance().getAcRed()) {
                redDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The dot is hidden on every call. The removal steps run only while shown, and shown is
     * cleared even when rootLayout or windowManager is null.
     */
    public final void hide() {
        redDot.setVisibility(View.GONE);
        if (shown) {
            if (rootLayout != null && windowManager != null) {
                rootLayout.isActivated();
                windowManager.removeView(rootLayout);
                leftPanel.setEnabled(false);
                handler.removeCallbacks(hideRunnable);
                shrinkToEdge();
            }
            shown = !shown;
        }
    }

    public final void setAlwaysShowBadge(boolean flag) {
        alwaysShowBadge = flag;
    }

    /**
     * Refreshes both badges from the unread count. With no messages and alwaysShowBadge false,
     * both are hidden; otherwise exactly one of the two is shown and both get the same text.
     */
    public final void invalidate() {
        int num = ZHUserInfo.getInstance().getMessageTotalNum();
        String messageUnreadNum = "";
        if (!alwaysShowBadge && num <= 0) {
            messageBadge.setVisibility(View.INVISIBLE);
            countBadge.setVisibility(View.GONE);
        } else {
            // The count badge is used only when the flag is "0" and the right panel is in layout;
            // otherwise the badge on leftPanel shows.
            if ("0".equals(ZHUserInfo.getInstance().getAliNoPwdAuth()) &&
                rightPanel.getVisibility() != View.GONE) {
                messageBadge.setVisibility(View.GONE);
                countBadge.setVisibility(View.VISIBLE);
            } else {
                messageBadge.setVisibility(View.VISIBLE);
                countBadge.setVisibility(View.GONE);
            }

            // The text is empty for a count of 0 or less or when getSecureLevel() is 0, "9+" above
            // 9, and the number otherwise. So 12 gives "9+", 3 gives "3", and alwaysShowBadge with
            // no messages gives a visible empty badge.
            if (num <= 0 ||
                ZHUserInfo.getInstance().getSecureLevel() == 0) {
                messageUnreadNum = "";
            } else {
                if (num > 9) {
                    messageUnreadNum = "9+";
                } else {
                    messageUnreadNum = "" + num;
                }
            }
            countBadge.setText(messageUnreadNum);
            messageBadge.setText(messageUnreadNum);
        }
    }

    /**
     * init registers this listener on rightPanel. The middle id forwards code "104" to callback
     * when one is set.
     */
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case ID_MIDDLE_BASE:
            if (callback != null) {
                callback.onFloateEvent("104");
            }
            break;
        case ID_RIGHT_BASE:
            // The flag is saved only on the first click, when it flips from false to true.
            if (!ZHUserInfo.getInstance().getAcRed()) {
                ZHUserInfo.getInstance().setAcRed(true);
                redDot.setVisibility(View.INVISIBLE);
                PreferenceStore.getInstance().save();
            }

            // A right-panel click reports an event, opens a non-cancelable auth dialog and then
            // removes the floating window through hide.
            new EventReportProtocol(activity).report(
            "8", "106", "", activity);
            AliAuthDialog aliDialog = new AliAuthDialog(activity);
            aliDialog.showAuthMessage(ZHUserInfo.getInstance().getAuthMessage(), "101",
                                        new DialogCallback(this, aliDialog));
            aliDialog.setCancelable(false);

            hide();
        }
    }

    public final void setCallback(FloateListener listener) {
        callback = listener;
    }

    /**
     * Must run before init and show. The context has to be an Activity or the cast throws
     * ClassCastException, and the handler uses the main looper so that hideRunnable runs on the UI
     * thread.
     */
    public final void setContext(Context context) {
        activity = (Activity) context;
        drawableLoader = ResourceHelper.getInstance(activity);
        handler = new Handler(context.getMainLooper());
        hideRunnable = new HideRunnable(this);

        DisplayMetrics displayMetrics =
                new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
            .getMetrics(displayMetrics);
        // screenWidth is taken once here, so the snap positions stay the same until setContext
        // runs again.
        screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
    }

    /**
     * The move states keep the full-size button at an edge. snapToEdge chooses a shrink state when
     * shrinkEnabled is true, and that state selects the narrow left or right background.
     */
    static enum FloateState {
        moveToLeft, moveToRight, shrinkToLeft, shrinkToRight;
    }
}
