/*
 * A rounded, full-width panel that shows either a news layout or a browser layout, keeping one of
 * them attached as its child. Both layouts are inflated once in init(). updatePullUpView() swaps
 * them according to PullUpInfo.isNewsPage(). On attach, the panel reads the screen corner radius
 * for its outline clip and moves itself below the screen. updateAppInfo fills the browser layout's
 * icon and name. updateShimmerBitmap pushes a bitmap into every ShimmerImageView under a given
 * group.
 */
package com.android.launcher3.pullup.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher3.Insettable;
import com.android.launcher3.InsettableFrameLayout;
import com.android.launcher3.R;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pullup.PullUpInfo;
import com.android.launcher3.pullup.shimmer.ShimmerImageView;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.utils.RoundCornerLoader;

/**
 * CommonPullUp view for different search engine.
 */
public class CommonPullUpView extends FrameLayout implements Insettable {

    public static final String SEARCH_VIEW_TAG = "CommonPullUpViewTag";
    /**
     * Kept for inflation in init() and for the corner radius lookup on each attach.
     */
    private final Context mCtx;

    // for bottom view

    private View mPullUpBrowserView;
    private View mPullUpNewsView;
    // for browser UI
    private ImageView mAppIv;
    // for shimmer
    private ConstraintLayout mShimmerLayout;
    private TextView mAppNameTv;

    private final Rect mInsets = new Rect();

    /**
     * Starts at 0, so the outline is a plain rectangle until onAttachedToWindow loads the real
     * radius.
     */
    private int mCornerSize = 0;

    public CommonPullUpView(Context context) {
        super(context);
        mCtx = context;
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(mCtx);
        // Inflated without a parent, so the root's XML layout params are not applied; the view
        // stays detached until modifyView adds it.
        mPullUpBrowserView = layoutInflater.inflate(R.layout.common_pullup_layout, null, false);
        mPullUpNewsView = layoutInflater.inflate(R.layout.news_layout, null, false);
        mAppIv = mPullUpBrowserView.findViewById(R.id.app_iv);
        mShimmerLayout = mPullUpBrowserView.findViewById(R.id.shimmer_view);
        mAppNameTv = mPullUpBrowserView.findViewById(R.id.app_name_tv);
        // The provider reads mCornerSize each time the outline is rebuilt, so a later
        // invalidateOutline() picks up a new radius.
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, getWidth(), getHeight(), mCornerSize);
            }
        });
        // Only the news layout is attached at first; the browser layout waits for
        // updatePullUpView.
        addView(mPullUpNewsView);
    }

    /**
     * Adds addView only when it is not already a child, so repeated calls never add it twice, then
     * detaches removeView.
     */
    private void modifyView(View addView, View removeView){
        if (indexOfChild(addView) == -1) {
            addView(addView);
        }else {
            LogUtils.d(SEARCH_VIEW_TAG, "parent already had this child view");
        }
        removeView(removeView);

    }

    private void setGSearchViewBottom() {
        // Move the view below the bottom of the screen
        getBaseView().setTranslationY(PullUpInfo.INSTANCE.getRealScreenHeight());
    }

    public View getBaseView() {
        return this;
    }

    /**
     * Always null in this class, so callers must handle a missing layout.
     */
    public View getGoogleLayoutView() {
        return null;
    }
    public ConstraintLayout getNewsLayout() {
        return (ConstraintLayout) mPullUpNewsView;
    }

    public ConstraintLayout getShimmerLayout() { return mShimmerLayout; }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloaded on every attach, then invalidateOutline() rebuilds the clip so the new radius
        // takes effect.
        mCornerSize = RoundCornerLoader.INSTANCE.get(mCtx).getScreenRoundCornerRadiusPx();
        invalidateOutline();
        // Each attach resets the panel to below the screen, whatever translation it had before.
        setGSearchViewBottom();
    }

    @Override
    public void setInsets(Rect insets) {
        // Only the left and right insets become margins, and only when the layout params support
        // margins. The full insets are still passed on to insettable children.
        mInsets.set(insets);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.leftMargin = insets.left;
            mlp.rightMargin = insets.right;
            setLayoutParams(mlp);
        }
        InsettableFrameLayout.dispatchInsets(this, insets);
    }

    /**
     * app Icon and title
     * */ 
    public boolean updateAppInfo(WorkspaceItemInfo workspaceItemInfo) {
        // Returns false without touching the views when they are unbound, the item is null, or it
        // has no target component.
        if (mAppIv == null || mAppNameTv == null || workspaceItemInfo == null ||
                workspaceItemInfo.getTargetComponent() == null) {
            return false;
        }
        // Only this one browser activity, run under the current user, is shown; any other item
        // returns false.
        if (workspaceItemInfo.user.equals(Process.myUserHandle()) &&
                "com.heytap.browser".equals(workspaceItemInfo.getTargetComponent().getPackageName()) &&
                "com.android.browser.BrowserActivity".equals(workspaceItemInfo.getTargetComponent().getClassName())) {
            // The change is posted to mAppIv's queue, so true means the update is queued, not yet
            // applied.
            mAppIv.post(() -> {
                mAppIv.setImageBitmap(workspaceItemInfo.bitmap.icon);
                mAppNameTv.setText(workspaceItemInfo.title);
            });
            return true;
        }
        return false;
    }

    public void updatePullUpView() {
        if (mPullUpBrowserView == null || mPullUpNewsView == null) {
            return;
        }
        // For example, on the news page the news layout is attached and the browser layout
        // detached; otherwise the reverse.
        if (PullUpInfo.INSTANCE.isNewsPage()) {
            modifyView(mPullUpNewsView, mPullUpBrowserView);
        } else {
            modifyView(mPullUpBrowserView, mPullUpNewsView);
        }
    }

    public void updateShimmerBitmap(ViewGroup view, Bitmap shimmer) {
        if (view == null) {
            return;
        }
        // A depth-first walk: nested groups recurse, ShimmerImageView leaves get the bitmap, and
        // other views are only logged.
        for (int i = 0; i < view.getChildCount(); i++) {
            View mChildView = view.getChildAt(i);
            if (mChildView instanceof  ViewGroup) {
                updateShimmerBitmap((ViewGroup)mChildView, shimmer);
            } else if (mChildView instanceof ShimmerImageView) {
                ((ShimmerImageView)mChildView).setBitmap(shimmer);
            } else {
                // not ViewGroup || ShimmerView? what view?
                LogUtils.d(SEARCH_VIEW_TAG, "not ViewGroup || ShimmerView? what view?");
            }
        }
    };
}
