/*
 * Picks one of three language-specific string sets at construction and exposes them as public
 * fields, plus a method that formats a progress label. The constructor creates an inner creator
 * whose own constructor writes each public string field of the enclosing instance, so all fields
 * are filled by the time the TextCreator constructor returns. Label formatting is then handed to
 * that same creator for the object's lifetime.
 */
package com.android.launcher.utils;

public class TextCreator {
    /**
     * Set once in the constructor and never reassigned; the same creator fills the fields below
     * and formats progress labels.
     */
    private InternalTextCreator creator;

    /**
     * Matching is exact and case-sensitive: only "en" and "zh" select their own sets, and any
     * other value, such as "EN" or "zh-TW", falls back to the third set. A null language throws
     * NullPointerException from equals before any field is set.
     */
    public TextCreator(String language) {
        if (language.equals("en")) {
            creator = new EnTextCreator();
        } else if (language.equals("zh")) {
            creator = new ZhTextCreator();
        } else {
            creator = new TwTextCreator();
        }
    }

    /**
     * Progress is concatenated as given, with no clamping, so 42 yields "Downloading (42% )" in
     * English, and values such as -5 or 150 pass straight through.
     */
    public String createCircularProgressBarLabel(int progress) {
        return creator.createCircularProgressBarLabel(progress);
    }

    /**
     * Non-static inner class, so subclass constructors can assign the enclosing TextCreator's
     * fields directly; the base method returns null, and each subclass overrides it.
     */
    class InternalTextCreator {
        String createCircularProgressBarLabel(int progress) {
            return null;
        }
    }

    class EnTextCreator extends InternalTextCreator {
        /**
         * Runs inside the TextCreator constructor and assigns every public string field of the
         * outer object; a field left out here would stay null for this language.
         */
        EnTextCreator() {
            APP_INSTALLING = "Installing...";
            DOWNLOAD_APP_PAUSE = "Paused";
            DOWNLOAD_APP_WAITING = "Waiting...";
            UNINSTALL_SYSTEM_APP = "Oops, system application can't be removed.";
            UNINSTALL_PROMPT_TITLE = "Droid4X Application Uninstall Manager";
            UNINSTALL_PROMPT_MASSAGE = "Remove all installed features of the selected application?";
            UNINSTALL_PROMPT_POSITIVE = "OK";
            UNINSTALL_PROMPT_NEGATIVE = "Cancel";

            DELETE_DOWNLOADING_TITLE = "Droid4X Application Uninstall Manager";
            DELETE_DOWNLOADING_MASSAGE = "Remove all installed features of the selected application?";
            DELETE_DOWNLOADING_POSITIVE = "OK";
            DELETE_DOWNLOADING_NEGATIVE = "Cancel";

            DOWNLOAD_APP_FAILED = "Oops, download failed.";
            INSTALL_APP_FAILED = "Oops, install failed.";

            INDICATOR_RECOMMAND_LABEL = "Recommand";
            INDICATOR_DESKTOP_LABEL = "Desktop";
            SYSTEM_APP_FOLDER_LABEL = "SysFolder";

            BACK_TEXT = "Back";
            BTN_HAIMAWAN_LABEL = "AppStore";
            HAIMAWAN_NOT_AVAILABLE = "The contents is not provided in your region";
            SEARCH_MORE_LABEL = "SearchCenter";
            SEARCH_HINT = "Search";

            GET_PRESENT_PROMPT_TITLE = "您有未领取的奖励";
            GET_PRESENT_DEFAULT_MASSAGE = "马上下载安装星河官方版，领取奖励";
            GET_PRESENT_PROMPT_POSITIVE = "立即领取";
            GET_PRESENT_PROMPT_NEGATIVE = "残忍拒绝";
            GET_REGIST_DEFAULT_MASSAGE = "Sign in to claim your rewards";
        }

        /**
         * Example: progress 7 gives "Downloading (7% )", with a space before the closing
         * parenthesis.
         */
        @Override
        String createCircularProgressBarLabel(int progress) {
            return "Downloading (" + progress + "% )";
        }
    }

    class TwTextCreator extends InternalTextCreator {
        /**
         * Used for every language code other than exactly "en" or "zh", so this is the default
         * string set.
         */
        TwTextCreator() {
            APP_INSTALLING = "安裝中...";
            DOWNLOAD_APP_PAUSE = "暫停";
            DOWNLOAD_APP_WAITING = "等待中";
            UNINSTALL_SYSTEM_APP = "親，系統應用不能卸載啊。";
            UNINSTALL_PROMPT_TITLE = "Droid4X 應用卸載";
            UNINSTALL_PROMPT_MASSAGE = "您確認卸載所選應用嗎？";
            UNINSTALL_PROMPT_POSITIVE = "確認";
            UNINSTALL_PROMPT_NEGATIVE = "取消";

            DELETE_DOWNLOADING_TITLE = "Droid4X 應用卸載";
            DELETE_DOWNLOADING_MASSAGE = "您確認卸載所選應用嗎？";
            DELETE_DOWNLOADING_POSITIVE = "確認";
            DELETE_DOWNLOADING_NEGATIVE = "取消";

            DOWNLOAD_APP_FAILED = "哎呀，下載失敗了，請檢查你的網路";
            INSTALL_APP_FAILED = "哎呀，安裝失敗了";

            INDICATOR_RECOMMAND_LABEL = "精品推薦";
            INDICATOR_DESKTOP_LABEL = "我的桌面";
            SYSTEM_APP_FOLDER_LABEL = "系統應用";

            BACK_TEXT = "返回";
            BTN_HAIMAWAN_LABEL = "應用中心";
            HAIMAWAN_NOT_AVAILABLE = "十分抱歉，星河商店在您的國家或地區暫不提供服務";
            SEARCH_MORE_LABEL = "搜應用中心";
            SEARCH_HINT = "搜索遊戲應用";

            GET_PRESENT_PROMPT_TITLE = "您有未領取的獎勵";
            GET_PRESENT_DEFAULT_MASSAGE = "馬上下載安裝星河官方版，登陸后可獲得獎勵";
            GET_PRESENT_PROMPT_POSITIVE = "馬上領取";
            GET_PRESENT_PROMPT_NEGATIVE = "僅允許一次";
            GET_REGIST_DEFAULT_MASSAGE = "登錄後即可領取獎勵";
        }

        /**
         * Same layout as the English label, so 7 gives "下載中 (7% )".
         */
        @Override
        String createCircularProgressBarLabel(int progress) {
            return "下載中 (" + progress + "% )";
        }
    }

    class ZhTextCreator extends InternalTextCreator {
        /**
         * Selected only for the exact code "zh"; assigns the same fields as the other two
         * creators.
         */
        ZhTextCreator() {
            APP_INSTALLING = "安装中...";
            DOWNLOAD_APP_PAUSE = "暂停";
            DOWNLOAD_APP_WAITING = "等待中";
            UNINSTALL_SYSTEM_APP = "亲，系统应用不能卸载啊。";
            UNINSTALL_PROMPT_TITLE = "Droid4X 应用卸载";
            UNINSTALL_PROMPT_MASSAGE = "您确认卸载所选应用吗？";
            UNINSTALL_PROMPT_POSITIVE = "确认";
            UNINSTALL_PROMPT_NEGATIVE = "取消";

            DELETE_DOWNLOADING_TITLE = "Droid4X 应用卸载";
            DELETE_DOWNLOADING_MASSAGE = "您确认卸载所选应用吗？";
            DELETE_DOWNLOADING_POSITIVE = "确认";
            DELETE_DOWNLOADING_NEGATIVE = "取消";

            DOWNLOAD_APP_FAILED = "哎呀，下载失败了，请检查你的网络";
            INSTALL_APP_FAILED = "哎呀，安装失败了";

            INDICATOR_RECOMMAND_LABEL = "精品推荐";
            INDICATOR_DESKTOP_LABEL = "我的桌面";
            SYSTEM_APP_FOLDER_LABEL = "系统应用";

            BACK_TEXT = "返回";
            BTN_HAIMAWAN_LABEL = "应用中心";
            HAIMAWAN_NOT_AVAILABLE = "十分抱歉，星河商店在您的国家或地区暂不提供服务";
            SEARCH_MORE_LABEL = "搜应用中心";
            SEARCH_HINT = "搜索游戏应用";

            GET_PRESENT_PROMPT_TITLE = "您有未领取的奖励";
            GET_PRESENT_DEFAULT_MASSAGE = "马上下载安装星河官方版，登陆后可获得奖励。";
            GET_PRESENT_PROMPT_POSITIVE = "立即领取";
            GET_PRESENT_PROMPT_NEGATIVE = "仅允许一次";
            GET_REGIST_DEFAULT_MASSAGE = "登录后即可领取奖励";
        }

        /**
         * Unlike the other two labels, this one has a space after the opening parenthesis, so 7
         * gives "下载中 ( 7% )".
         */
        @Override
        String createCircularProgressBarLabel(int progress) {
            return "下载中 ( " + progress + "% )";
        }
    }

    /**
     * Filled by the chosen creator during construction; public and writable, so a caller can
     * overwrite any of these strings afterwards.
     */
    public String APP_INSTALLING;
    public String DOWNLOAD_APP_PAUSE;
    public String DOWNLOAD_APP_WAITING;
    public String UNINSTALL_SYSTEM_APP;
    public String UNINSTALL_PROMPT_TITLE;
    public String UNINSTALL_PROMPT_MASSAGE;
    public String UNINSTALL_PROMPT_POSITIVE;
    public String UNINSTALL_PROMPT_NEGATIVE;
    public String DELETE_DOWNLOADING_TITLE;
    public String DELETE_DOWNLOADING_MASSAGE;
    public String DELETE_DOWNLOADING_POSITIVE;
    public String DELETE_DOWNLOADING_NEGATIVE;
    public String DOWNLOAD_APP_FAILED;
    public String INSTALL_APP_FAILED;
    public String INDICATOR_RECOMMAND_LABEL;
    public String INDICATOR_DESKTOP_LABEL;
    public String SYSTEM_APP_FOLDER_LABEL;
    public String BACK_TEXT;
    public String BTN_HAIMAWAN_LABEL;
    public String HAIMAWAN_NOT_AVAILABLE;
    public String SEARCH_MORE_LABEL;
    public String SEARCH_HINT;
    public String GET_PRESENT_PROMPT_TITLE;
    public String GET_PRESENT_DEFAULT_MASSAGE;
    public String GET_PRESENT_PROMPT_POSITIVE;
    public String GET_PRESENT_PROMPT_NEGATIVE;
    public String GET_REGIST_DEFAULT_MASSAGE;
}
