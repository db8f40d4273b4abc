/*
 * Screen-element root that builds drawables around its own controller and gates its pause and
 * resume on isAllRenderablePaused. For non-default theme icons, createFacyDrawable first builds a
 * probe drawable at the default icon size and asks UxIconLoaderHelper whether it has transparent
 * pixels. When it has none, the returned drawable gets a 0.85 shrink. Both factory methods pause
 * the root right after creating a drawable. resetDrawable reattaches an existing drawable to this
 * root's controller and resumes it.
 */
package com.oplus.fancyicon.fancydrawable;

import android.content.Context;

import com.oplus.fancyicon.BaseRendererController;
import com.oplus.fancyicon.IconZipFileProvider;
import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.content.res.ResourceLoader;
import com.oplus.fancyicon.content.res.loader.FancyDrawableResourceLoader;
import com.oplus.fancyicon.elements.ScreenElementFactory;
import com.oplus.fancyicon.util.LogUtil;
import com.oplus.fancyicon.util.Utils;
import com.oplus.uxicon.ui.util.UxIconLoaderHelper;
import com.oplus.uxicon.ui.util.UxScreenUtil;

public class FancyDrawableRoot extends ScreenElementRoot {
    private static final String TAG = "DynmicDrawableRoot";
    /**
     * Used both as the shrink factor and to size the transparency probe: a default size of 156
     * gives 156 - (int) 132.6 = 24.
     */
    private static final float FANCY_DRAWABLE_SCALE = 0.85f;

    public FancyDrawableRoot(Context ctx, ResourceLoader rc) {
        super(ctx, rc);
    }

    /**
     * Returns null when the root has no context; the new drawable registers itself with
     * mController in its constructor.
     */
    public FancyDrawable createDrawable(int w, int h) {
        if (null == getContext()) {
            LogUtil.e(TAG, "create FancyDrawalable failed, engineContext is null!");
            return null;
        }
        FancyDrawable drawable = new FancyDrawable(getContext(), mController, w, h);
        command("pause");
        return drawable;
    }

    public IconFancyDrawable createFacyDrawable(int w, int h) {
        if (null == getContext()) {
            LogUtil.e(TAG, "create createFacyDrawable failed, engineContext is null!");
            return null;
        }
        // Zero means no shrink is applied to the returned drawable.
        float scale = 0;
        boolean isThemeIcon = Utils.isDefaultThemeIcon();
        //如果是三方图标，则需要对是否有透明边缘进行检测
        if (!isThemeIcon) {
            int defaultIconSize = UxScreenUtil.getDefaultIconSize(getContext().getResources());

            // The probe exists only for the transparency check, but its constructor still adds it
            // to the controller's renderables.
            IconFancyDrawable tFD = new IconFancyDrawable(getContext(), mController,
                defaultIconSize, defaultIconSize);

            int maxTransparentSize = defaultIconSize - (int) (defaultIconSize * FANCY_DRAWABLE_SCALE);
            if (!UxIconLoaderHelper.hasTransparentPixels(tFD, null, maxTransparentSize)) {
                scale = FANCY_DRAWABLE_SCALE;
            }
        }

        // Overridable hook, so subclasses can supply their own IconFancyDrawable type.
        IconFancyDrawable drawable = onCreateFancyDrawable(getContext(), mController, w, h);
        command("pause");

        if (scale != 0) {
            drawable.addTransparentPixels(scale);
            LogUtil.d(TAG, "third party need addTransparentPixels scale: " + scale);
        }

        return drawable;
    }

    /**
     * Each loader gets a fresh zip provider bound to this root's context.
     */
    @Override
    public ResourceLoader createResourceLoader(String res) {
        FancyDrawableResourceLoader resLoader = new FancyDrawableResourceLoader(res);
        resLoader.bindZipProvider(new IconZipFileProvider(), getContext());
        return resLoader;
    }

    @Override
    public ScreenElementFactory createScreenElementFactory() {
        return new ScreenElementFactory();
    }

    /**
     * Commands reach the root but no custom handling is done here.
     */
    @Override
    public void onCommand(String command, Double value, String param) {
    }

    public IconFancyDrawable onCreateFancyDrawable(Context context,
                                                   BaseRendererController controller, int w, int h) {
        return new IconFancyDrawable(context, controller, w, h);
    }

    /**
     * Pauses the underlying root only once isAllRenderablePaused reports true, so one drawable
     * pausing does not stop others sharing the root.
     */
    @Override
    public void onPause() {
        if (isAllRenderablePaused()) {
            super.onPause();
        }
    }

    /**
     * Resumes only while isAllRenderablePaused is false.
     */
    @Override
    public void onResume() {
        if (!isAllRenderablePaused()) {
            super.onResume();
        }
    }

    /**
     * The order matters: the drawable is registered, then given the controller, then resumed,
     * because onResume returns early without a controller. Returns false when this root has no
     * controller.
     */
    public boolean resetDrawable(FancyDrawable drawable) {
        if (null == mController) {
            return false;
        }
        mController.addRenderable(drawable);
        drawable.setController(mController);
        drawable.onResume();
        return true;
    }

    /**
     * Unlike FancyDrawable.toString, this detailed form is always produced, whether or not debug
     * logging is on.
     */
    @Override
    public String toString() {
        String name = (getName() == null ? "null" : getName());

        StringBuilder builder = new StringBuilder();
        builder.append("Root: ").append(name);
        builder.append(" | Class: ").append(getClass().getSimpleName());
        builder.append(" | Hash: ").append(System.identityHashCode(this));
        builder.append(" | Size: ").append(getSuggestedMinimumWidth()).append("x")
            .append(getSuggestedMinimumHeight());
        builder.append(" | ThreadStopped: ").append(isThreadStoped());
        builder.append(" | Alpha: ").append(getRootAlpha());
        builder.append(" | ColorFilter: ").append(getRootColorFilter() != null ? "Y" : "N");
        return builder.toString();
    }
}
