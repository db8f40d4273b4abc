/*
 * Keeps per-package morph icon settings and answers yes-or-no questions about packages. The lazily
 * created singleton's init registers RusBroadcastReceiver on the application context for the
 * update-config action and at once runs MorphIconUpdater.updateMorphIcons; later broadcasts naming
 * the whitelist trigger the same update. putItem stores entries in the static MORPH_ICONS map and
 * clear empties it. isFgRedraw checks two fixed package sets before the map, while isGameApp uses
 * only its own fixed set. destroy unregisters the receiver and drops the singleton, but
 * MORPH_ICONS survives because it is static.
 */
package com.oplus.uxicon.ui.rus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RusManager {
    private static final String TAG = "RusManager";
    // 单例实例
    private static volatile RusManager sInstance;
    // 广播接收器引用
    private BroadcastReceiver mRusBroadcastReceiver;

    // 用于存储图标资源信息的映射
    public static final ConcurrentHashMap<String, MorphIconItem> MORPH_ICONS = new ConcurrentHashMap<>();

    // 不做前景重绘的包名
    private static final Set<String> fgRedrawIgnore = new HashSet<>(Arrays.asList(
            "com.heytap.themestore"
    ));

    /**
     * Packages that count as foreground-redraw without consulting MORPH_ICONS. A package that is
     * also in fgRedrawIgnore still gets false, because that set is checked first.
     */
    private static final Set<String> fgRedrawAdded = new HashSet<>(Arrays.asList(
            "com.oneplus.filemanager",
            "com.amazon.mShop.android.shopping",
            "com.google.android.gms",
            "com.coloros.alarmclock",
            "com.coloros.gallery3d",
            "com.finshell.wallet",
            "com.coloros.note",
            "com.baidu.BaiduMap",
            "com.tencent.map",
            "com.cat.readall",
            "com.jingdong.app.mall",
            "com.taobao.idlefish",
            "com.ss.android.article.news",
            "com.dragon.read",
            "com.ss.android.ugc.live",
            "com.baidu.homework",
            "com.ss.android.article.lite",
            "com.unionpay",
            "com.sankuai.meituan.takeoutnew",
            "com.xhey.xcamera",
            "com.taobao.taobao",
            "com.taobao.litetao",
            "com.document.cam.scanner",
            "cn.soulapp.android",
            "com.clover.daysmatter",
            "com.cubic.autohome",
            "com.xueersi.abczone",
            "com.ss.android.yumme.video",
            "com.shuqi.controller",
            "net.huanci.hsjpro",
            "io.dcloud.H576E6CC7",
            "com.taobao.trip",
            "com.tencent.weread",
            "com.ydtx.camera",
            "com.gstarmc.android",
            "cn.TuHu.android",
            "com.xunmeng.merchant",
            "com.seewo.easicare.pro",
            "com.bokecc.dance",
            "com.xiwei.logistics",
            "com.p1.mobile.putong",
            "com.xingjiabi.shengsheng",
            "me.yidui",
            "com.lingyue.zebraloan",
            "com.ecolog.gtsaugus",
            "com.ganji.android",
            "com.iflytek.elpmobile.smartlearning",
            "com.wudaokou.hippo",
            "com.sankuai.meituan.dispatch.crowdsource",
            "com.zuoyebang.knowledge",
            "com.youloft.calendar",
            "com.cs_credit_bank",
            "com.babycloud.hanju",
            "com.bee.weathesafety",
            "com.huaxiaozhu.rider",
            "com.baidu.searchbox.tomas",
            "com.alibaba.wireless",
            "com.sankuai.meituan.meituanwaimaibusiness",
            "cn.jthj.turbobunny",
            "com.tencent.transfer",
            "com.kwai.m2u",
            "com.tianqiyubao2345",
            "com.dw.btime",
            "com.A17zuoye.mobile.homework",
            "com.cyclotron.in",
            "net.oneplus.forums",
            "com.oneplus.member",
            "com.oneplus.mall",
            "com.oneplus.filemanager",
            "com.oneplus.gallery",
            "com.oneplus.deskclock",
            "com.instagram.android",
            "com.zing.zalo",
            "com.duolingo",
            "live.shorttv.apps",
            "com.amazon.mShop.android.shopping",
            "com.newleaf.app.android.victor",
            "com.alibaba.aliexpresshd",
            "com.getsomeheadspace.android",
            "net.one97.paytm",
            "com.finshell.fin",
            "com.valvesoftware.android.steam.community",
            "com.google.android.gms"
    ));

    /**
     * Fixed set behind isGameApp. MORPH_ICONS has no effect on the answer, and the set is only
     * read after class initialization.
     */
    private static final Set<String> gameApps = new HashSet<>(Arrays.asList(
            "com.larus.nova",
            "com.hicorenational.antifraud",
            "cn.jj",
            "com.netease.dwrg.nearme.gamecenter",
            "com.netease.mc.nearme.gamecenter",
            "com.outfit7.talkingtomgoldrun.nearme.gamecenter",
            "com.netease.sky.nearme.gamecenter",
            "com.netease.yhtj.nearme.gamecenter",
            "com.tencent.jkchess",
            "com.tencent.lolm",
            "com.tencent.KiHan",
            "com.tencent.mf.uam",
            "com.tencent.nfsonline",
            "com.tencent.tmgp.dfm",
            "com.wepie.snake.nearme.gamecenter",
            "com.tencent.tmgp.supercell.clashofclans",
            "com.tencent.tmgp.speedmobile",
            "com.tencent.tmgp.sgame",
            "com.miHoYo.Yuanshen",
            "com.tencent.mf.uam",
            "com.happyelements.AndroidAnimal",
            "com.minitech.miniworld.nearme.gamecenter",
            "com.tencent.tmgp.cf",
            "com.tencent.tmgp.pubgmhd",
            "com.netease.party.nearme.gamecenter",
            "com.tencent.ig",
            "com.qqgame.hlddz",
            "com.tencent.letsgo",
            "com.sinyee.babybus.recommendapp",
            "com.kiloo.subwaysurf",
            "com.tencent.tmgp.cod",
            "com.xueersi.abczone",
            "com.kwai.m2u",
            "com.handsgo.jiakao.android",
            "com.ssimulator.net.nearme.gamecenter",
            "com.tuyoo.doudizhu.android3d.nearme.gamecenter",
            "com.sofunny.Sausage",
            "com.zengame.zrttddz.nearme.gamecenter",
            "com.fuzhoudream.haveskineveryday",
            "com.pbyw.wadmm.nearme.gamecenter",
            "com.miHoYo.hkrpg",
            "com.nearme.gamecenter.ddz.nearme.gamecenter",
            "com.jieyatzhj02.nearme.gamecenter",
            "com.bee.weathesafety",
            "com.katanlabs.matchballgame",
            "com.fullmetalgamedev.fruitshooting",
            "com.bitmango.go.bubblepop",
            "com.block.juggle",
            "com.fullmetalgamedev.aquablockspuzzleseas",
            "com.mojang.minecraftpe",
            "com.neptune.domino",
            "com.devsisters.cookieadventure",
            "com.dts.freefireth",
            "com.ludo.king",
            "com.kiloo.subwaysurf",
            "com.mobile.legends"
    ));

    // 获取单例实例的方法
    public static RusManager getInstance() {
        // Double-checked locking: the outer check skips the lock once an instance exists, and the
        // inner check stops two threads that both saw null from each creating one. Because
        // sInstance is volatile, other threads see a fully built instance.
        if (sInstance == null) {
            synchronized (RusManager.class) {
                if (sInstance == null) {
                    sInstance = new RusManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 按包名保存Morph图标资源信息
     *
     * @param packageName 应用包名
     * @param item        对应的图标资源信息
     */
    public static void putItem(String packageName, MorphIconItem item) {
        // ConcurrentHashMap replaces any earlier item for the same package and throws
        // NullPointerException for a null package name or item.
        MORPH_ICONS.put(packageName, item);
    }

    /**
     * Empties the map for every caller, since MORPH_ICONS is static; isFgRedraw then answers from
     * the two fixed sets alone.
     */
    public static void clear() {
        MORPH_ICONS.clear();
    }

    public void destroy(Context context) {
        Log.d(TAG, "destroy");
        if (mRusBroadcastReceiver != null) {
            try {
                // Unregisters through the application context because init registered there; an
                // exception, such as for a receiver that is not registered, is logged rather than
                // thrown.
                context.getApplicationContext().unregisterReceiver(mRusBroadcastReceiver);
            } catch (Exception e) {
                Log.d(TAG, "unregisterReceiver failed! e=" + e);
            }
            mRusBroadcastReceiver = null;
        }
        // The next getInstance builds a fresh manager with no receiver, which needs init again
        // before it listens; MORPH_ICONS keeps its entries.
        sInstance = null;
    }

    public boolean hasShortcutRes(String pkgName) {
        return true;
    }

    /**
     * 初始化RUS管理器
     * 注册广播接收器并执行首次Morph图标更新
     *
     * @param context Android应用上下文，用于注册广播接收器
     */
    public void init(Context context) {
        Log.d(TAG, "init");
        // Once a receiver is held, repeated init calls neither register again nor rerun the
        // update.
        if (mRusBroadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS");
            mRusBroadcastReceiver = new RusBroadcastReceiver();
            try {
                // Only senders holding the named permission can deliver this broadcast, and
                // RECEIVER_EXPORTED lets it come from outside this app. With a null handler,
                // onReceive runs on the main thread.
                context.getApplicationContext().registerReceiver(
                        mRusBroadcastReceiver,
                        intentFilter,
                        "oplus.permission.OPLUS_COMPONENT_SAFE",
                        null,
                        Context.RECEIVER_EXPORTED);
            } catch (Exception e) {
                Log.d(TAG, "registerReceiver failed! e=" + e);
                // Dropping the reference lets a later init retry registration, and that retry also
                // runs the update again.
                mRusBroadcastReceiver = null;
            }
            // Runs the first update whether or not registration succeeded, so settings still load
            // when no broadcast will arrive.
            MorphIconUpdater.updateMorphIcons(context.getApplicationContext());
        }
    }

    /**
     * Checks in a fixed order: a null or empty name gives false, fgRedrawIgnore gives false,
     * fgRedrawAdded gives true, and otherwise the map entry's fgRedraw must be exactly "1". For
     * example, an entry with fgRedraw "1" gives true, "0" or "" gives false, and a package with no
     * entry gives false.
     */
    public boolean isFgRedraw(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        if (fgRedrawIgnore.contains(pkg)) {
            return false;
        }
        if (fgRedrawAdded.contains(pkg)) {
            return true;
        }
        MorphIconItem item = MORPH_ICONS.get(pkg);
        if (item != null) {
            String fgRedraw = item.fgRedraw;
            Log.d(TAG, "isFgRedraw found pkgName:" + pkg + " fgRedraw:" + fgRedraw);
            // TextUtils.isEmpty also covers a null value in the public field, so such an entry
            // returns false instead of throwing from equals.
            return !TextUtils.isEmpty(fgRedraw) && fgRedraw.equals("1");
        } else {
            Log.d(TAG, "isFgRedraw RUS not found pkgName:" + pkg);
            return false;
        }
    }

    /**
     * A null or empty name returns false without logging; every other lookup is logged at debug
     * level with its answer.
     */
    public boolean isGameApp(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        boolean isGameApp = gameApps.contains(pkg);
        Log.d(TAG, "isGameApp pkgName:" + pkg + " isGameApp:" + isGameApp);
        return isGameApp;
    }

    public boolean isSupportMorphIcon(String pkg) {
        return true;
    }

    /**
     * Record stored per package in MORPH_ICONS. Its fields are public, start as empty strings
     * rather than null, and are written directly with no validation.
     */
    public static class MorphIconItem {
        // 应用包名
        public String pkgName = "";

        // Morph 配置
        public String morph = "";

        // 快捷方式配置
        public String shortcut = "";

        // 前景是否重绘，"1" 表示重绘
        public String fgRedraw = "";

        @Override
        public String toString() {
            // Uses m-prefixed labels, so log text shows mFgRedraw for the fgRedraw field.
            return "MorphIconItem{" +
                    "mPkgName='" + pkgName + '\'' +
                    ", mMorph='" + morph + '\'' +
                    ", mShortcut='" + shortcut + '\'' +
                    ", mFgRedraw='" + fgRedraw + '\'' +
                    '}';
        }
    }
}
