/*
 * Describes one floating window: its type, identifier, display name, icon, owning package and view
 * class, plus an erasable flag. Instances come from Builder, either through a Default constant,
 * which supplies type-specific fallback name and icon resources, or through fromJson. Both paths
 * end in fetchAppInfo, which fills name, icon, class name and erasable from the target package's
 * meta-data and otherwise falls back to the application label and icon or the given defaults.
 * Every field except icon travels through Parcel, while toJson and fromJson carry all but icon and
 * erasable.
 */
package com.android.launcher2.pip;

import XTLibrary.R;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WindowInfo implements Parcelable{
    private static final String TAG = "WindowInfo";
    /**
     * 悬浮窗类型
     */
    public @interface Type {
        /**
         * Each value is the matching Default constant's name, so NAVI is "navi" and an appType
         * string can be compared directly with enum names.
         */
        String NAVI = Default.navi.name();
        String RECORDER = Default.recorder.name();
        String VIDEO = Default.video.name();
        String LDFY_360 = Default.ldfy_360.name();
    }

    /**
     * 预定义的app常用host
     */
    public enum Default implements Fetcher {
        //导航

        navi(R.string.navi,R.drawable.navi_normal) {
            @Override
            public WindowInfo get(Context context, String packageName) {
                // appType and identifier are both set to the type name; this constant's own string
                // and icon resources become the fallbacks fetchAppInfo applies when the package is
                // empty or not installed.
                return new Builder(Type.NAVI).identifier(Type.NAVI).packageName(packageName).fetchAppInfo(context, context.getString(nameResId),iconResId).build();
            }
        },
        //行车记录仪
        recorder(R.string.dvr,R.drawable.select_extend_dvr) {
            @Override
            public WindowInfo get(Context context, String packageName) {
                return new Builder(Type.RECORDER).identifier(Type.RECORDER).packageName(packageName).fetchAppInfo(context, context.getString(nameResId),iconResId).build();
            }
        },
        //多媒体
        video(R.string.video,R.drawable.bottom_video) {
            @Override
            public WindowInfo get(Context context, String packageName) {
                return new Builder(Type.VIDEO).identifier(Type.VIDEO).packageName(packageName).fetchAppInfo(context, context.getString(nameResId),iconResId).build();
            }
        },
        //360安全
        ldfy_360(R.string.lfdy_360,R.drawable.app_360safety) {
            @Override
            public WindowInfo get(Context context, String packageName) {
                return new Builder(Type.LDFY_360).identifier(Type.LDFY_360).packageName(packageName).fetchAppInfo(context, context.getString(nameResId),iconResId).build();
            }
        };

        /**
         * The resource ids are kept so that get and fromJson can pass them to fetchAppInfo as
         * fallbacks.
         */
        Default(@StringRes int nameResId,@DrawableRes int iconResId){
            this.iconResId = iconResId;
            this.nameResId = nameResId;
        }

        public final int iconResId;
        public final int nameResId;


        /**
         * Enum-level default; each of the four constants overrides it, so this null is never
         * returned through any of them.
         */
        @Override
        public WindowInfo get(Context context, String packageName) {
            return null;
        }


        /**
         * Case-sensitive match against the constant names; fromJson calls it before valueOf, which
         * throws for an unknown name.
         */
        public static boolean isExist(String appType) {
            if (TextUtils.isEmpty(appType))
                return false;
            for (Default d : Default.values()) {
                if (d.name().equals(appType))
                    return true;
            }
            return false;
        }
    }


    /**
     * 分类型获取
     */
    public interface Fetcher {
        WindowInfo get(Context context, String packageName);
    }


    /**
     * 悬浮窗图标
     */
    private Drawable icon;

    /**
     * 悬浮窗类型
     */
    @Type
    private String appType;

    /**
     * 同一类型。每个appType可有多个。一定不能重复。默认的可以定义为appType
     */
    private String identifier;

    private String windowName;

    private String packageName;

    /**
     * Passed to the remote controller's init by VideoPipStateManager; fetchAppInfo fills it from
     * the className of the last applicable meta-data entry.
     */
    private String windowViewClassName;

    private boolean erasable;

    public WindowInfo() {
        //nothing to do
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; icon is not parcelled, so an
     * unparcelled instance has a null icon.
     */
    protected WindowInfo(Parcel in) {
        appType = in.readString();
        identifier = in.readString();
        windowName = in.readString();
        packageName = in.readString();
        windowViewClassName = in.readString();
        erasable = in.readByte() != 0;
    }

    public static final Creator<WindowInfo> CREATOR = new Creator<WindowInfo>() {
        @Override
        public WindowInfo createFromParcel(Parcel in) {
            return new WindowInfo(in);
        }

        @Override
        public WindowInfo[] newArray(int size) {
            return new WindowInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appType);
        dest.writeString(identifier);
        dest.writeString(windowName);
        dest.writeString(packageName);
        dest.writeString(windowViewClassName);
        // erasable travels as a single byte, 1 for true and 0 for false, matching the read in the
        // Parcel constructor.
        dest.writeByte((byte) (erasable ? 1 : 0));
    }

    /**
     * Equality uses packageName, appType and windowViewClassName only; identifier, name, icon and
     * erasable are ignored. hashCode uses the same three fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WindowInfo that = (WindowInfo) o;

        return TextUtils.equals(this.packageName,that.packageName) &&
                TextUtils.equals(this.appType,that.appType)
                && TextUtils.equals(this.windowViewClassName,that.windowViewClassName);
    }

    @Override
    public int hashCode() {
        int result = packageName != null ? packageName.hashCode() : 0;
        result = 31 * result + (appType != null ? appType.hashCode() : 0);
        result = 31 * result + (windowViewClassName != null ? windowViewClassName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "WindowInfo{" +
                "icon=" + icon +
                ", appType='" + appType + '\'' +
                ", identifier='" + identifier + '\'' +
                ", windowName='" + windowName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", windowViewClassName='" + windowViewClassName + '\'' +
                '}';
    }

    public boolean isTheSameNaviType(WindowInfo windowInfo) {
        if (windowInfo == null)
            return false;
        // True only when both this and the other instance have the navi type; no other field is
        // compared.
        return TextUtils.equals(Type.NAVI,appType) && TextUtils.equals(Type.NAVI,windowInfo.appType);
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getAppType() {
        return appType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getWindowName() {
        return windowName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getWindowViewClassName() {
        return windowViewClassName;
    }

    public void setWindowViewClassName(String windowViewClassName) {
        this.windowViewClassName = windowViewClassName;
    }

    public boolean isErasable(){
        return erasable;
    }

    /**
     * icon and erasable are not written; an empty or null packageName is stored as JSON null so
     * fromJson can turn it back into null.
     */
    public String toJson(){
        JSONObject jo = new JSONObject();
        try {
            jo.put("appType",appType);
            jo.put("identifier",identifier);
            jo.put("windowName",windowName);
            jo.put("packageName", TextUtils.isEmpty(packageName) ? JSONObject.NULL : packageName);
            jo.put("windowViewClassName",windowViewClassName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Reverse of toJson. A JSON null packageName reads back as null, so fetchAppInfo uses the
     * defaults. Any parse failure
     * returns null.
     */
    public static WindowInfo fromJson(Context context,String json){
        try {
            JSONObject jo = new JSONObject(json);
            final String appType = jo.getString("appType");
            // An appType that matches no Default constant gets the generic apps_normal icon
            // resource as its fallback; erasable is absent from the JSON, so it is restored only
            // by the meta-data pass in fetchAppInfo.
            return new WindowInfo.Builder(appType)
                    .identifier(jo.getString("identifier"))
                    .packageName(jo.isNull("packageName") ? null : jo.getString("packageName"))
                    .windowViewClassName(jo.optString("windowViewClassName",null))
                    .fetchAppInfo(context, jo.getString("windowName"), Default.isExist(appType) ? Default.valueOf(appType).iconResId : R.drawable.apps_normal).build();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills one WindowInfo in place; build returns that same instance and marks the builder so
     * that any later setter call throws IllegalStateException.
     */
    public static class Builder {
        private WindowInfo info = new WindowInfo();
        private boolean alreadyBuild;

        public Builder(@Type String appType) {
            checkBuild();
            info.appType = appType;
        }

        public Builder identifier(String identifier) {
            checkBuild();
            info.identifier = identifier;
            return this;
        }

        public Builder windowName(String windowName) {
            checkBuild();
            info.windowName = windowName;
            return this;
        }

        public Builder packageName(String packageName) {
            checkBuild();
            info.packageName = packageName;
            return this;
        }

        public Builder windowViewClassName(String windowViewClassName) {
            checkBuild();
            info.windowViewClassName = windowViewClassName;
            return this;
        }

        public Builder icon(Drawable icon) {
            checkBuild();
            info.icon = icon;
            return this;
        }

        public Builder icon(Context context, int iconResId) {
            checkBuild();
            // A zero resource id leaves the icon as it was instead of loading a resource.
            if (iconResId != 0)
                icon(context.getResources().getDrawable(iconResId));
            return this;
        }

        /**
         * Reads packageName and windowViewClassName at entry, so both must be set before this
         * call. With an empty package it applies defName and defIconResId directly; otherwise it
         * consults the installed package.
         */
        public Builder fetchAppInfo(Context context, String defName, int defIconResId) {
            Log.d(TAG, "fetchAppInfo: info.packageName:" + info.packageName);
            if (TextUtils.isEmpty(info.packageName)) {
                windowName(defName)
                        .icon(context, defIconResId);
            } else {
                try {
                    PackageManager pm = context.getPackageManager();

                    // Meta-data is always parsed; a class name supplied beforehand selects only
                    // its matching view entry and keeps the given name when none is found.
                    final String givenClassName = info.windowViewClassName;

                    // Throws NameNotFoundException when the package is not installed, and the
                    // catch at the end then applies defName and defIconResId.
                    PackageInfo packageInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_META_DATA);

                    //详细解析window配置
                    final Bundle metaData = packageInfo.applicationInfo.metaData;
                    if (metaData != null) {
                        try {
                            //解析配置的字符串的json
                            JSONObject appConfig = new JSONObject(metaData.getString(WindowConfig.KEY_DESKTOP_WINDOW_FLOATING_APP_CONFIG));
                            Log.d(TAG, "fetchAppInfo: appConfig：" + appConfig);
                            JSONArray views = appConfig.getJSONArray(WindowConfig.KEY_WINDOW_VIEWS);
                            final int size = views.length();
                            //遍历每个view
                            for (int i = 0; i < size; i++) {
                                JSONObject viewConfJO = views.getJSONObject(i);
                                //解析每个view，View配置有classNme,windowName,icon
                                WindowConfig.WindowViewConfig viewConfig = WindowConfig.WindowViewConfig.inflate(viewConfJO);
                                // Example: with givenClassName "a.B", an entry naming "a.C" is
                                // skipped; with no given class name, every entry applies.
                                if (givenClassName != null && !givenClassName.equals(viewConfig.getClassName())) {
                                    continue;
                                }
                                // Every applicable view entry overwrites the fields in turn, so
                                // the last such entry wins for erasable, name, icon and class
                                // name.
                                info.erasable = viewConfig.isErasable();
                                if (viewConfJO.has(WindowConfig.KEY_WINDOW_NAME)) {
                                    String windowNameResName = viewConfig.getWindowName();
                                    //获取对应包名的上下文 利用上下文就能获取对应包下的资源
                                    Context packageContext = context.createPackageContext(info.packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                                    //获取对应包名下的resources
                                    Resources resources = packageContext.getResources();
                                    // windowName holds the name of a string resource that is
                                    // looked up inside the target package's own resources.
                                    int nameIdentifier = resources.getIdentifier(windowNameResName, "string", info.packageName);
                                    // A zero id means the package has no string of that name and
                                    // the window name stays unset; on a match the application icon
                                    // is set as well, and the windowIcon step below may replace
                                    // it.
                                    if (nameIdentifier != 0) {
                                        //通过Resources来获取对应的id
                                        windowName(resources
                                                .getString(nameIdentifier))
                                                .icon(packageInfo.applicationInfo.loadIcon(pm));
                                    }
                                }

                                if (viewConfJO.has(WindowConfig.KEY_WINDOW_ICON)) {
                                    Context packageContext = context.createPackageContext(info.packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                                    Resources resources = packageContext.getResources();
                                    // windowIcon must include the resource type because
                                    // getIdentifier receives a full name with null type and
                                    // package; for example "drawable/ic_pip" in package p.q
                                    // becomes "p.q:drawable/ic_pip".
                                    String idKey = info.packageName + ":" + viewConfig.getWindowIcon();
                                    int iconIdentifier = resources.getIdentifier(idKey, null, null);
                                    if (iconIdentifier != 0) {
                                        icon(resources.getDrawable(iconIdentifier));
                                    }
                                }

                                String windowClassName = viewConfig.getClassName();
                                // inflate already requires className, but an empty value keeps the
                                // class name already held instead of clearing it.
                                if (!TextUtils.isEmpty(windowClassName)) {
                                    info.windowViewClassName = windowClassName;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //没有从meta-data中获取到name
                    if (info.windowName == null) {
                        // Example: fromJson passes a class name and a windowName such as "Map", so
                        // a package whose meta-data yields no name keeps "Map"; the Default
                        // constants set no class name first, so they get the application label.
                        info.windowName = givenClassName != null && defName != null ? defName : (String) packageInfo.applicationInfo.loadLabel(pm);
                    }

                    //没有从meta-data中获取到icon
                    if (info.icon == null) {
                        // When no view entry produced an icon, the application's own icon is used.
                        icon(packageInfo.applicationInfo.loadIcon(pm));
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    //应用不存在，默认使用传进来的参数
                    e.printStackTrace();
                    // Uninstalled package: the passed defaults are used, the same as for an empty
                    // packageName.
                    windowName(defName)
                            .icon(context,defIconResId);
                }

            }
            return this;
        }

        /**
         * Repeated calls return the same instance; only the setters check the flag.
         */
        public WindowInfo build() {
            alreadyBuild = true;
            return info;
        }

        private void checkBuild() {
            if (alreadyBuild)
                throw new IllegalStateException("can not change.This builder is already call build().");
        }
    }
}
