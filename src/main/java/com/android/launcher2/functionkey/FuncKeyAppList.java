/*
 * Gson model of the function-key app data: "func-key" lists candidate apps as intent URI, label
 * and optional product id, "func-assign" records which app sits on which key, and "func-enable"
 * records the on/off state. The one-list constructor fills only func-key, leaving the other two
 * fields null, which Gson's default serialization omits. The larger constructor fills all three
 * from shortcut and assignment lists.
 */
package com.android.launcher2.functionkey;

import android.content.Context;

import com.android.launcher2.utils.PackageUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FuncKeyAppList {

    @SerializedName("func-key")
    private Func funcKey;
    public Func getFunc() {
        return funcKey;
    }
    public void setFunc(Func valFunc) {
        this.funcKey = valFunc;
    }

    /**
     * Null entries are skipped; each app's id is its intent converted with toUri(0), and its
     * product id stays null.
     */
    public  FuncKeyAppList(final List<FuncKeySelectActivity.ShortcutInfo> shortcutInfoList) {
        List<Func.FuncVal> funcList = new ArrayList<Func.FuncVal>();
        for(FuncKeySelectActivity.ShortcutInfo shortcutInfo: shortcutInfoList) {
            if(shortcutInfo != null ) {
                Func.FuncVal val = new Func.FuncVal(shortcutInfo.getIntent().toUri(0), shortcutInfo.getLabel());
                funcList.add(val);
            }
        }
        this.funcKey = new Func(funcList);
    }


    @SerializedName("func-assign")
    private FuncAssign funcAssign;

    /**
     * @param context  Application context
     */
    public  FuncKeyAppList(Context context, final List<FuncKeySelectActivity.ShortcutInfo> shortcutInfoList,
                           final boolean isEnable, final ArrayList<String> funcIdList, final ArrayList<String> nameList) {
        // Like the one-list constructor, but each entry also carries the product id looked up for
        // its package, stored as product-id.
        List<Func.FuncVal> funcList = new ArrayList<Func.FuncVal>();
        for(FuncKeySelectActivity.ShortcutInfo shortcutInfo: shortcutInfoList) {
            if(shortcutInfo != null ) {
                String intentUri = shortcutInfo.getIntent().toUri(0);
                String packageName = shortcutInfo.getPackageName();
                String productId = PackageUtil.getProductId(context, packageName, null);
                Func.FuncVal val = new Func.FuncVal(intentUri, shortcutInfo.getLabel(), productId);
                funcList.add(val);
            }
        }
        List<FuncAssign.FuncAssignVal> funcAssignvalList = new ArrayList<FuncAssign.FuncAssignVal>();
        // Assignments are built only when both lists are non-null, and the loop runs over
        // funcIdList's size, taking the name at the same index. The index becomes the key id: ids
        // ["a","b"] give key-id 0 for "a", key-id 1 for "b" and key-number 2.
        if(funcIdList != null && nameList != null) {
            for (int i = 0; i < funcIdList.size(); i++) {
                String funcId = funcIdList.get(i);
                String name = nameList.get(i);
                FuncAssign.FuncAssignVal funval = new FuncAssign.FuncAssignVal(i, funcId, name);
                funcAssignvalList.add(funval);
            }
        }
        this.funcKey = new Func(funcList);
        this.funcAssign = new FuncAssign(funcAssignvalList);
        this.isFuncEnable = new Boolean(isEnable);
    }

    public static class FuncAssign {
        @SerializedName("key-number")
        Integer keyNumber;

        @SerializedName("assign")
        List<FuncAssignVal> assign;

        public List<FuncAssignVal> getFuncList() {
            return assign;
        }

        public void setFuncList(List<FuncAssignVal> valAssign) {
            this.assign = valAssign;
        }

        FuncAssign(List<FuncAssignVal> funcAssignList) {
            // keyNumber is fixed here from the list's size; setFuncList replaces only the list.
            this.keyNumber = Integer.valueOf(funcAssignList.size());
            this.assign = funcAssignList;
        }
        public static class  FuncAssignVal {
            @SerializedName("key-id")
            Integer keyId;

            @SerializedName("app-id")
            String appId;

            @SerializedName("label-name")
            String labelName;

            public FuncAssignVal(Integer valKeyId, String valAppId, String valLabelName) {
                this.keyId = valKeyId;
                // A null app id is stored as "", so the serialized app-id is always a string.
                if(valAppId == null) {
                    this.appId = "";
                } else {
                    this.appId = valAppId;
                }
                this.labelName = valLabelName;
            }
            public Integer getKeyId() {
                return keyId;
            }

            public String getAppId() {
                return appId;
            }

            public String getLabelName() {
                return labelName;
            }

            public void setId(Integer valKeyId) {
                this.keyId = valKeyId;
            }

            /**
             * setName writes appId and setProductId writes labelName, despite their names.
             */
            public void setName(String valAppId) {
                this.appId = valAppId;
            }
            public void setProductId(String valLabelName) {
                this.labelName = valLabelName;
            }

        }
    }

    /**
     * Stays null after the one-list constructor, so that object carries no func-enable value.
     */
    @SerializedName("func-enable")
    private Boolean isFuncEnable;

    public static class Func {

        @SerializedName("func")
        List<FuncVal> func;

        public List<FuncVal> getFuncList() {
            return func;
        }

        public void setFuncList(List<FuncVal> valFunc) {
            this.func = valFunc;
        }

        public static class FuncVal {

            @SerializedName("id")
            private String id;

            @SerializedName("name")
            private String name;

            @SerializedName("product-id")
            private String productId;

            /**
             * Used by the one-list constructor; productId is null and is therefore left out of
             * Gson output.
             */
            public FuncVal(String valId, String valName) {
                this.id = valId;
                this.name = valName;
                this.productId = null;
            }

            public FuncVal(String valId, String valName, String valProductId) {
                this.id = valId;
                this.name = valName;
                this.productId = valProductId;
            }

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
            public String getProductId() {
                return productId;
            }

            public void setId(String valId) {
                this.id = valId;
            }

            public void setName(String valName) {
                this.name = valName;
            }
            public void setProductId(String valProductId) {
                this.productId = valProductId;
            }
        }
        /**
         * Package-private; the list is stored as given, so later changes to the caller's list show
         * here.
         */
        Func(List<FuncVal> funcList) {
            this.func = funcList;
        }
    }

}
