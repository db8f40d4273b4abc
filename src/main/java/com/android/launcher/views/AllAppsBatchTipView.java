/*
 * Shows a bottom tip bar with uninstall and add-to-folder buttons for all-apps batch mode, built
 * on CommonAlertView's inflate, animate and close flow. initView wires the buttons once the layout
 * named by getLayoutInflateId is inflated. The buttons report clicks to a ButtonClickCallBack
 * given to showTipsView, which also starts the show animation. Animation hooks close the tip as
 * soon as the launcher leaves the ALL_APPS state, and each close path notifies the callback. A
 * static helper removes all such tips from an activity's drag layer.
 */
package com.android.launcher.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.android.common.util.PlatformLevelUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.allapps.PageDrawerButtonContainer;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.views.ActivityContext;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.ClickUtils;
import com.oplus.graphics.OplusOutlineAdapter;
import com.oplus.view.OplusViewBackgroundRenderEffect;

/**
 * 全应用列表容器的批量操作提示窗
 */
public class AllAppsBatchTipView extends CommonAlertView {

    private static final String TAG = "AllAppsBatchTipView";
    /**
     * Both buttons are found in initView and stay null until then.
     */
    protected Button mUninstallBtn, mAddBtn;
    protected ButtonClickCallBack mButtonClickCallBack;

    public AllAppsBatchTipView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsBatchTipView(Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void animEnd() {
        //退出全应用批量管理模式，同时关闭弹窗
        if (!mLauncher.isInState(LauncherState.ALL_APPS)) {
            closeComplete();
        }
    }

    @Override
    public void animStart(int initTranY) {
        // Places the tip at the starting offset before the animation moves it.
        setTranslationY(initTranY);
    }

    @Override
    public void animUpdate(ValueAnimator valueAnimator) {
        //退出全应用批量管理模式，同时关闭弹窗
        if (!mLauncher.isInState(LauncherState.ALL_APPS)) {
            closeComplete();
        }
    }

    @Override
    public void animateClose(boolean animate) {
        super.animateClose(animate);
        // Only animated closes notify here; the tip's removal in closeComplete notifies as well.
        if (animate) {
            if (null != mButtonClickCallBack) {
                mButtonClickCallBack.onCloseButtonDialogCallBack();
            }
        }
    }

    @Override
    public void closeComplete() {
        super.closeComplete();
        if (null != mButtonClickCallBack) {
            mButtonClickCallBack.onCloseButtonDialogCallBack();
        }
    }

    @Override
    public int getLayoutInflateId() {
        return R.layout.batch_app_drawer_tips_container;
    }

    @Override
    public void initView(View v) {
        if (null == v) {
            return;
        }
        // Views are looked up from the root view, not from v itself, so the ids are resolved
        // across the whole hierarchy v belongs to.
        PageDrawerButtonContainer tipsContainer = v.getRootView().findViewById(R.id.btn_container);
        tipsContainer.setupViews();
        tipsContainer.setClickable(true);
        ViewCompat.requestApplyInsets(tipsContainer);
        mUninstallBtn = v.getRootView().findViewById(R.id.btn_remove);
        mAddBtn = v.getRootView().findViewById(R.id.btn_form_folder);
        // Without blur, both buttons get a text colour list meant for non-blurred backgrounds.
        if (PlatformLevelUtils.isBlurUnavailable(mContext)) {
            ColorStateList cl = mContext.getColorStateList(R.color.togglebar_bottom_btn_text_color_noblur);
            mUninstallBtn.setTextColor(cl);
            mAddBtn.setTextColor(cl);
        }
        mAddBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click counts only with a callback set and when ClickUtils.shortClickable
                // allows it, so rapid repeated taps are filtered.
                if (null != mButtonClickCallBack && ClickUtils.shortClickable()) {
                    mButtonClickCallBack.onAddButtonClick(AllAppsBatchTipView.this);
                }
            }
        });
        mUninstallBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mButtonClickCallBack && ClickUtils.shortClickable()) {
                    mButtonClickCallBack.onUninstallButtonClick(AllAppsBatchTipView.this);
                }
            }
        });
        //模糊处理
        if (OplusBlurProperties.isSupportDrawerBtnBlur()){
            OplusBlurProperties.setBlurProgress(mUninstallBtn, 1.0f);
            OplusBlurProperties.setBlurProgress(mAddBtn, 1.0f);
        } else {
            OplusViewBackgroundRenderEffect.setBackgroundRenderEffect(null, mUninstallBtn);
            OplusViewBackgroundRenderEffect.setBackgroundRenderEffect(null, mAddBtn);
        }
        // With either kind of blur available, each button is clipped to a smooth rounded rectangle
        // whose radius is half its height, giving pill ends; for example, a 48 px tall button gets
        // a 24 px radius.
        if (OplusBlurProperties.isSupportDrawerBtnBlur() || OplusBlurProperties.isSupportNewBlur(getContext(), true)) {
            mUninstallBtn.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    if (null == outline) {
                        return;
                    }
                    OplusOutlineAdapter oplusOutlineAdapter =  new OplusOutlineAdapter(outline, 1);
                    oplusOutlineAdapter.setSmoothRoundRect(0, 0, view.getWidth(), view.getHeight(),
                            view.getHeight() / 2, 1.1f); //1.1f为圆角程度
                }
            });
            mUninstallBtn.setClipToOutline(true);
            mAddBtn.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    if (null == outline) {
                        return;
                    }
                    OplusOutlineAdapter oplusOutlineAdapter =  new OplusOutlineAdapter(outline, 1);
                    oplusOutlineAdapter.setSmoothRoundRect(0, 0, view.getWidth(), view.getHeight(),
                            view.getHeight() / 2, 1.1f); //1.1f为圆角程度
                }
            });
            mAddBtn.setClipToOutline(true);
        } else {
            // Without blur, the buttons have no outline provider.
            mUninstallBtn.setOutlineProvider(null);
            mAddBtn.setOutlineProvider(null);
        }
    }

    @Override
    public boolean isOfType(int type) {
        // Matches any type mask with this bit set.
        return (type & 0x200000) != 0;
    }

    @Override
    public boolean onRequestAccessibilityEvent(final View child, final AccessibilityEvent event) {
        // Accepts every accessibility event sent by a child.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false so the tip container does not consume touches that reach it.
        return false;
    }

    /**
     * 显示全应用批量管理模式提示弹窗的按钮是否enable.
     * @param isUninstall 卸载按钮是否可用, true:enable, false:disable
     */
    public void showEnableContainer(boolean isUninstall, boolean isUpdate){
        if (null != mAddBtn) {
            mAddBtn.setEnabled(isUpdate);
            mUninstallBtn.setEnabled(isUninstall);
        }
    }

    /**
     * 展示view，不需要其他data，只需回调
     */
    public void showTipsView(ButtonClickCallBack callBack) {
        // The callback is stored before the animation starts, so clicks and closes during the show
        // already reach it.
        mButtonClickCallBack = callBack;
        animateShow();
    }

    public interface ButtonClickCallBack {
        /**
         * 卸载按钮被点击回调
         * @param view the tip view
         */
        void onUninstallButtonClick(CommonAlertView view);

        /**
         * 添加按钮被点击
         * @param view the tip view
         */
        void onAddButtonClick(CommonAlertView view);

        /**
         * 窗口关闭后回调
         */
        void onCloseButtonDialogCallBack();
    }

    /**
     * 检测并移除已存在的TipsView
     */
    public static void checkAndRemoveAllAppsBatchTipView(ActivityContext activity) {
        // A null activity or a missing drag layer ends the method without any work.
        ViewGroup dragLayer = null;
        if (null != activity) {
            dragLayer = activity.getDragLayer();
        }
        if (dragLayer == null) {
            return;
        }
        // Walks from the last child down, so removing a child never shifts the indices still to be
        // visited; every instance found is removed.
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            final View child = dragLayer.getChildAt(i);
            if (child instanceof AllAppsBatchTipView) {
                dragLayer.removeView(child);
                LogUtils.d(TAG, "checkAndRemoveAllAppsBatchTipView , i : " + i + " , count : " + dragLayer.getChildCount());
            }
        }
    }

}
