/*
 * Launches an activity described by a Task loaded from an XML node. The Task is read in the
 * constructor, but the Intent is built only in init(), so performing before init does nothing.
 * Performing opens the flashlight for components whose package ends with ".flashlight". Otherwise
 * it adjusts some camera, contacts, messaging and gallery intents, and opens a market page when
 * the target app is not installed. end() blocks performing until pause or resume clears the flag.
 */
package com.oplus.fancyicon.command;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.text.TextUtils;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.util.IntentUtils;
import com.oplus.fancyicon.util.LogUtil;
import com.oplus.fancyicon.util.Task;
import com.oplus.fancyicon.util.Utils;

import org.w3c.dom.Element;

public class IntentCommand extends ActionCommand {
    private static final String FLASHLIGHT = ".flashlight";
    private static final String GAME_HONOR = "com.tencent.tmgp.sgame";
    private static final String MARKET_PACKAGE_NEW = "com.heytap.market";
    private static final String MARKET_URI = "market://details?id=";
    public static final String TAG_NAME = "IntentCommand";
    private boolean mEnded = false;
    private Intent mIntent;
    private Task mTask;

    public IntentCommand(ScreenElementRoot root, Element node) {
        super(root);
        // Only the Task description is read here; init() builds the Intent from it.
        this.mTask = Task.load(node);
    }

    public Intent getIntent() {
        return this.mIntent;
    }

    @Override
    public void doPerform() {
        if (!this.mEnded && this.mIntent != null) {
            // The flashlight branch is taken only when the intent has a component whose package
            // name ends with ".flashlight"; all other intents go through the compat and launch
            // path.
            if (this.mIntent.getComponent() == null || this.mIntent.getComponent().getPackageName() == null || !this.mIntent.getComponent().getPackageName().endsWith(FLASHLIGHT)) {
                // compatIntent may replace mIntent, so the later launch uses the adjusted intent.
                compatIntent();
                try {
                    String marketUri = null;
                    String packageName = this.mTask != null ? this.mTask.mPackageName : null;
                    boolean enterMarket = this.mTask != null ? this.mTask.mEnterMarket : false;
                    // Missing app: open its page in the market instead
                    if (!Utils.checkPackageExist(this.mRoot.getContext(), packageName) && (enterMarket || GAME_HONOR.equals(packageName))) {
                        if (this.mTask != null) {
                            marketUri = this.mTask.mMarketData;
                        }
                        String targetUri = MARKET_URI + packageName;
                        if (!TextUtils.isEmpty(marketUri)) {
                            targetUri = targetUri + marketUri.replaceAll("!", "&");
                        }
                        Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse(targetUri));
                        LogUtil.d(TAG_NAME, "doPerform, uri = " + targetUri);
                        // The market intent is restricted to one package, so only that app's
                        // activity can handle it.
                        marketIntent.setPackage(MARKET_PACKAGE_NEW);
                        marketIntent.addFlags(268435456);
                        this.mRoot.startActivity(marketIntent);
                        return;
                    }
                    this.mRoot.startActivity(this.mIntent);
                } catch (ActivityNotFoundException e) {
                }
            } else {
                openFlashlight(this.mRoot.getContext());
            }
        }
    }

    private void openFlashlight(Context context) {
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService("camera");
            if (cameraManager != null) {
                // The torch is switched on for camera id "0"; any exception is logged and not
                // rethrown.
                cameraManager.setTorchMode("0", true);
            } else {
                LogUtil.e(TAG_NAME, "error: manager = null");
            }
        } catch (Exception e) {
            LogUtil.e(TAG_NAME, "error: " + e);
        }
    }

    private void compatIntent() {
        String pkg = null;
        if (this.mIntent != null) {
            if (this.mIntent.getComponent() != null) {
                pkg = this.mIntent.getComponent().getPackageName();
            } else {
                pkg = this.mIntent.getPackage();
            }
        }
        // These three packages are adjusted only when their intent cannot be used on this device,
        // and the replacement comes from IntentUtils.
        if ((IntentUtils.CAMERA_PKG.equals(pkg) || "com.android.contacts".equals(pkg) || "com.android.mms".equals(pkg)) && !IntentUtils.isIntentUsable(this.mRoot.getContext(), this.mIntent)) {
            this.mIntent = IntentUtils.compatUnUsableIntent(this.mRoot.getContext(), this.mIntent);
        }
        if (IntentUtils.GALLERY_PKG.equals(pkg)) {
            // A gallery intent is always replaced by a plain launcher intent for the gallery
            // package, keeping only the original flags.
            Intent compatIntent = new Intent();
            compatIntent.setAction("android.intent.action.MAIN");
            compatIntent.addCategory("android.intent.category.LAUNCHER");
            compatIntent.setFlags(this.mIntent.getFlags());
            compatIntent.setPackage(pkg);
            this.mIntent = compatIntent;
        }
    }

    @Override
    public void init() {
        // With an empty action no Intent is built, mIntent stays null, and doPerform does nothing.
        if (!TextUtils.isEmpty(this.mTask.mAction)) {
            this.mIntent = new Intent(this.mTask.mAction);
            if (!TextUtils.isEmpty(this.mTask.mType)) {
                this.mIntent.setType(this.mTask.mType);
            }
            if (!TextUtils.isEmpty(this.mTask.mCategory)) {
                this.mIntent.addCategory(this.mTask.mCategory);
            }
            if (!TextUtils.isEmpty(this.mTask.mPackageName) && !TextUtils.isEmpty(this.mTask.mClassName)) {
                this.mIntent.setComponent(new ComponentName(this.mTask.mPackageName, this.mTask.mClassName));
            }
            // The flag set depends on the Task's mAnim setting.
            this.mIntent.setFlags(this.mTask.mAnim ? 872415232 : 872480768);
        }
    }

    @Override
    public void pause() {
        // Only clears the ended flag; the base pause() is not called.
        this.mEnded = false;
    }

    @Override
    public void resume() {
        super.resume();
        this.mEnded = false;
    }

    @Override
    public void end() {
        super.end();
        this.mEnded = true;
    }
}
