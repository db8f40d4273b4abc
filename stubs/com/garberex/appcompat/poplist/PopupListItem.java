// Stand-in for the phone maker's UI widget library (not served): one entry of a popup list.
package com.garberex.appcompat.poplist;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class PopupListItem {
    public int id;
    /** The id as some callers read it (the field form of a()). */
    public int a;
    /** Icon resource id, 0 for none. */
    public int h;
    /** Icon drawable, null for none. */
    public Drawable i;
    /** Title. */
    public String k;
    /** Title color, null for the default. */
    public ColorStateList l;
    /** Whether the entry is a group divider. */
    public boolean o;
    public boolean checkable;
    public boolean checked;
    public boolean enabled = true;
    public int hintCount;
    public String summary;
    public Drawable stateIcon;
    public boolean showStateIcon;
    public List<PopupListItem> subMenu = new ArrayList<>();

    public PopupListItem(int icon, String title, boolean enabled) {
        this.h = icon;
        this.k = title;
        this.enabled = enabled;
    }

    public PopupListItem(String title, int icon, boolean checked, boolean enabled) {
        this.k = title;
        this.h = icon;
        this.checked = checked;
        this.enabled = enabled;
    }

    public PopupListItem(String title, boolean enabled) {
        this.k = title;
        this.enabled = enabled;
    }

    public PopupListItem(String title, boolean checkable, boolean checked) {
        this.k = title;
        this.checkable = checkable;
        this.checked = checked;
    }

    /** The entry's id. */
    public int a() {
        return id;
    }

    /** The entry's title. */
    public String b() {
        return k;
    }

    /** Whether the entry shows as checked (selected). */
    public boolean getN() {
        return checked;
    }

    public void setN(boolean checked) {
        this.checked = checked;
    }

    /** Sets the checked state. */
    public void e(boolean checked) {
        this.checked = checked;
    }

    /** Shows the state icon. */
    public void f() {
        this.showStateIcon = true;
    }

    /** Sets the state icon shown when checked. */
    public void g(Drawable stateIcon) {
        this.stateIcon = stateIcon;
    }

    /** Sets the title color. */
    public void h(ColorStateList color) {
        this.l = color;
    }

    /** Builds entries; one builder may be reset with b() and reused. */
    public static class Builder {
        /** Icon resource id. */
        public int b;
        /** Hint count. */
        public int c;
        /** Id. */
        public int e;
        /** Enabled. */
        public boolean h = true;
        /** Checked. */
        public boolean i;
        /** Icon drawable. */
        public Drawable j;
        /** Title color. */
        public ColorStateList k;
        /** Title. */
        public String l;
        private String mSummary;
        private boolean mCheckable;
        private boolean mDivider;
        /** Sub menu. */
        public List<PopupListItem> n = new ArrayList<>();

        public PopupListItem a() {
            PopupListItem item = new PopupListItem(l, b, i, h);
            item.i = j;
            item.l = k;
            item.id = e;
            item.a = e;
            item.hintCount = c;
            item.summary = mSummary;
            item.checkable = mCheckable;
            item.o = mDivider;
            item.subMenu = n;
            return item;
        }

        public PopupListItem build() {
            return a();
        }

        /** Resets every value to its default. */
        public Builder b() {
            b = 0;
            c = 0;
            e = 0;
            h = true;
            i = false;
            j = null;
            k = null;
            l = null;
            mSummary = null;
            mCheckable = false;
            mDivider = false;
            n = new ArrayList<>();
            return this;
        }

        /** Sets the summary. */
        public Builder c(String summary) {
            mSummary = summary;
            return this;
        }

        /** Makes the entry checkable. */
        public Builder d() {
            mCheckable = true;
            return this;
        }

        /** Sets the id. */
        public Builder e(int id) {
            e = id;
            return this;
        }

        /** Sets the checked state. */
        public Builder f(boolean checked) {
            i = checked;
            return this;
        }

        /** Enables the entry. */
        public Builder g() {
            h = true;
            return this;
        }

        /** Makes the entry a group divider. */
        public Builder h() {
            mDivider = true;
            return this;
        }

        /** Sets the sub menu. */
        public Builder i(List<PopupListItem> subMenu) {
            n = subMenu;
            return this;
        }

        /** Sets the title. */
        public Builder j(String title) {
            l = title;
            return this;
        }
    }
}
