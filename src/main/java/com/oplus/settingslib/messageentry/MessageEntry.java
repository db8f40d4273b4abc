/*
 * Holds one message entry as an immutable value. The nested Builder collects the fields and
 * requires only the message id and package name up front. build() copies the builder's current
 * state into a new MessageEntry through the private constructor. The entry exposes getters only,
 * so its values are fixed once built, while the builder can keep changing and build again.
 */
package com.oplus.settingslib.messageentry;

public class MessageEntry {
    private String data;
    private int displayOrder;
    private boolean doNotTintIcon;
    private String entrancePath;
    private String module;
    private String moduleResName;
    private String msgId;
    private String pkgName;
    /**
     * Holds 1 or 0 because the builder converts its boolean; it stays 0 when never set.
     */
    private int recommend;
    private String targetAction;
    private String targetPackageName;
    private String title;
    private String titleResName;

    public String getData() {
        return this.data;
    }

    public int getDisplayOrder() {
        return this.displayOrder;
    }

    public String getEntrancePath() {
        return this.entrancePath;
    }

    public String getModule() {
        return this.module;
    }

    public String getModuleResName() {
        return this.moduleResName;
    }

    public String getMsgId() {
        return this.msgId;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public int getRecommend() {
        return this.recommend;
    }

    public String getTargetAction() {
        return this.targetAction;
    }

    public String getTargetPackageName() {
        return this.targetPackageName;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTitleResName() {
        return this.titleResName;
    }

    public boolean isDoNotTintIcon() {
        return this.doNotTintIcon;
    }

    /**
     * Private, so instances come only from Builder.build. Every builder field is copied here, so
     * later builder changes do not reach this entry.
     */
    private MessageEntry(Builder builder) {
        this.msgId = builder.msgId;
        this.title = builder.title;
        this.titleResName = builder.titleResName;
        this.module = builder.module;
        this.moduleResName = builder.moduleResName;
        this.displayOrder = builder.displayOrder;
        this.pkgName = builder.pkgName;
        this.targetAction = builder.targetAction;
        this.targetPackageName = builder.targetPackageName;
        this.entrancePath = builder.entrancePath;
        this.recommend = builder.recommend;
        this.data = builder.data;
        this.doNotTintIcon = builder.doNotTintIcon;
    }

    /**
     * Unset fields keep Java defaults: null strings, 0 for displayOrder and recommend, and false
     * for doNotTintIcon.
     */
    public static class Builder {
        private String data;
        private int displayOrder;
        private boolean doNotTintIcon;
        private String entrancePath;
        private String module;
        private String moduleResName;
        private String msgId;
        private String pkgName;
        private int recommend;
        private String targetAction;
        private String targetPackageName;
        private String title;
        private String titleResName;

        /**
         * msgId and pkgName are the only values fixed at construction, and nothing here checks
         * them for null.
         */
        public Builder(String msgId, String pkgName) {
            this.msgId = msgId;
            this.pkgName = pkgName;
        }

        /**
         * Each setter overwrites the previous value and returns this, so calls chain and the last
         * call for a field wins.
         */
        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleResName(String titleResName) {
            this.titleResName = titleResName;
            return this;
        }

        public Builder module(String module) {
            this.module = module;
            return this;
        }

        public Builder moduleResName(String moduleResName) {
            this.moduleResName = moduleResName;
            return this;
        }

        public Builder displayOrder(int displayOrder) {
            this.displayOrder = displayOrder;
            return this;
        }

        public Builder targetAction(String targetAction) {
            this.targetAction = targetAction;
            return this;
        }

        public Builder targetPackageName(String targetPackageName) {
            this.targetPackageName = targetPackageName;
            return this;
        }

        public Builder entrancePath(String entrancePath) {
            this.entrancePath = entrancePath;
            return this;
        }

        /**
         * Converts the flag to an int: true gives 1 and false gives 0, matching the int returned
         * by getRecommend.
         */
        public Builder recommend(boolean isRecommend) {
            this.recommend = isRecommend ? 1 : 0;
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder doNotTintIcon(boolean doNotTintIcon) {
            this.doNotTintIcon = doNotTintIcon;
            return this;
        }

        /**
         * Can be called repeatedly; each call yields a distinct entry holding the builder's values
         * at that moment.
         */
        public MessageEntry build() {
            return new MessageEntry(this);
        }
    }
}
