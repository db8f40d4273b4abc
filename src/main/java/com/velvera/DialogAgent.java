/*
 * Extends the library DialogAgent with a reminder dialog for the all-apps page and with broadcast
 * helpers for the purchase and close actions. The dialog's market button reads
 * KingwayAccountSdk.getMode. Mode 0 shows the inherited need-to-register dialog, while modes 1 and
 * 2 broadcast the item to the purchase-content page and then close the all-apps page. Each button
 * path dismisses the reminder.
 */
package com.velvera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.android.launcher.R;
import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.account.widget.BaseCustomDialog;
import com.tortafen.lib.telematics.model.market.PlusStoreBasicItem;

public class DialogAgent extends com.tortafen.account.utility.DialogAgent {

    static String TAG = DialogAgent.class.getSimpleName();

    /**
     * Broadcast actions; CustomShortcutManager also sends LAUNCHER_GOTO_PURCHASE when a menu app
     * cannot be launched.
     */
    public static final String LAUNCHER_GOTO_PURCHASE = "com.velvera.Open_Purchase_Page";
    public static final String LAUNCHER_GOTO_PURCHASE_CONTENT = "com.velvera.Open_PurchaseContent_Page";
    /**
     * Extra key under which gotoVelveRaPurchaseContentPage attaches the item.
     */
    public static final String BUNDLE_PLUS_SERVICE_INFO = "plus_service_info";

    public static BaseCustomDialog getShowAllAppsRemindDialog(final Context context, final PlusStoreBasicItem item) {

        // The caller shows the returned dialog; when item is null, the market button sends nothing
        // in modes 1 and 2.
        final BaseCustomDialog dialog = new BaseCustomDialog(context, R.style.AppThemeDialog, R.layout.dialog_all_apps_message);

        Button buttonSkip = (Button) dialog.findViewById(R.id.button_skip);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button buttonPhoneShare = (Button) dialog.findViewById(R.id.button_phone_share);
        buttonPhoneShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                dialog.dismiss();
            }
        });

        Button buttonMarket = (Button) dialog.findViewById(R.id.button_goto_market);
        buttonMarket.setVisibility(View.VISIBLE);

        buttonMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int mode = KingwayAccountSdk.getMode(context);
                // Any mode other than 0, 1 or 2 matches no case, so the click only dismisses the
                // dialog.
                switch (mode) {
                    case 0:
                        DialogAgent.getNeedToRegisterDialog(context).show();
                        break;
                    case 1:
                        if (item != null) {
                            // The purchase-content broadcast goes out before the close-all-apps
                            // broadcast.
                            gotoVelveRaPurchaseContentPage(context, item);
                            closeAllAppsPage(context);
                        }
                        break;
                    case 2:
                        if (item != null) {
                            gotoVelveRaPurchaseContentPage(context, item);
                            closeAllAppsPage(context);
                        }
                        break;
                }

                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Back or Home dismisses the dialog, but returning false leaves the key
                // unconsumed, so default handling still runs.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        return dialog;
    }

    static void closeAllAppsPage(Context context) {
        Intent closeAllAppsIntent = new Intent("com.welrovan.Close_All_Apps");
        context.sendBroadcast(closeAllAppsIntent);
    }

    /**
     * Plain purchase broadcast, without the BUNDLE_IS_DEFAULT_MARKET_PAGE_BUY_APP extra that
     * CustomShortcutManager adds.
     */
    static void gotoVelveRaPurchasePage(Context context) {
        Intent gotoVelveRaPurchasePage = new Intent(LAUNCHER_GOTO_PURCHASE);
        context.sendBroadcast(gotoVelveRaPurchasePage);
    }

    static void gotoVelveRaPurchaseContentPage(Context context, PlusStoreBasicItem item) {
        Intent gotoVelveRaPurchasePage = new Intent(LAUNCHER_GOTO_PURCHASE_CONTENT);
        gotoVelveRaPurchasePage.putExtra(BUNDLE_PLUS_SERVICE_INFO, item);
        context.sendBroadcast(gotoVelveRaPurchasePage);
    }
}
