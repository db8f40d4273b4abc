/*
 * Binds the rows of an AlphabeticalAppsList to views in a RecyclerView. getItemCount,
 * getItemViewType and binding all read getAdapterItems, so the list and the adapter share one live
 * item list, and it must not change without a notify call. View types are bit flags: the three
 * built-in types are created and bound here, and any other goes to the first provider that accepts
 * it or fails. Subclasses supply the layout manager and may change icon resetting and divider
 * binding. AdapterItem carries a row's data and the tests that tell whether two rows are the same.
 */
package com.android.launcher3.allapps;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.views.ActivityContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter of the all apps lists: turns the {@link AdapterItem}s of an
 * {@link AlphabeticalAppsList} into views. Icons, the empty-search message and dividers are made
 * here; any other view type comes from the {@link BaseAdapterProvider} that supports it.
 */
public abstract class BaseAllAppsAdapter<T extends Context & ActivityContext>
        extends RecyclerView.Adapter<BaseAllAppsAdapter.ViewHolder> {

    /**
     * Each built-in type is one bit, so the masks below can test it with a bitwise and.
     */
    public static final int VIEW_TYPE_ICON = 1 << 1;
    public static final int VIEW_TYPE_EMPTY_SEARCH = 1 << 4;
    public static final int VIEW_TYPE_ALL_APPS_DIVIDER = 1 << 5;
    /**
     * Each mask holds one type's bit, so isIconViewType and isDividerViewType match that type and
     * also any other type with the same bit set.
     */
    public static final int VIEW_TYPE_MASK_DIVIDER = VIEW_TYPE_ALL_APPS_DIVIDER;
    public static final int VIEW_TYPE_MASK_ICON = VIEW_TYPE_ICON;

    /**
     * Length in milliseconds of both fades of a ViewHolder.
     */
    private static final long ALPHA_ANIM_DURATION = 200;

    /** View holder of any all apps item view, with fades used while items change. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ObjectAnimator mAlphaInAnim;
        private ObjectAnimator mAlphaOutAnim;

        public ViewHolder(View v) {
            super(v);
        }

        /** Makes the fade-in and fade-out animations of the item view. */
        public void createAnimation() {
            // Both animators target itemView's alpha; they stay null until this is called, so the
            // getters return null before it.
            mAlphaInAnim = ObjectAnimator.ofFloat(itemView, View.ALPHA, 0f, 1f)
                    .setDuration(ALPHA_ANIM_DURATION);
            mAlphaOutAnim = ObjectAnimator.ofFloat(itemView, View.ALPHA, 1f, 0f)
                    .setDuration(ALPHA_ANIM_DURATION);
        }

        public ObjectAnimator getAlphaInAnim() {
            return mAlphaInAnim;
        }

        public ObjectAnimator getAlphaOutAnim() {
            return mAlphaOutAnim;
        }
    }

    /** One row of an all apps list: an app, a section header, a divider, ... */
    public static class AdapterItem {
        public int viewType;
        public int position;
        /**
         * Starts empty rather than null.
         */
        public String sectionName = "";
        public AppInfo itemInfo;
        public int rowIndex;
        public int rowAppIndex;
        public boolean isRemoved;
        /** The parts of the title a search matched (highlighted in the result). */
        public java.util.List<String> searchHighlightContent;

        public AdapterItem(int viewType) {
            this.viewType = viewType;
        }

        /** An app item at {@code pos} in section {@code sectionName}. */
        public static AdapterItem asApp(int pos, String sectionName, AppInfo appInfo) {
            // The app is referenced, not copied; cloneAppInfo gives the item its own copy.
            AdapterItem item = new AdapterItem(VIEW_TYPE_ICON);
            item.position = pos;
            item.sectionName = sectionName;
            item.itemInfo = appInfo;
            return item;
        }

        /** True when the item and {@code other} show the same thing. */
        /** Gives the item its own copy of the app, so changes to it stay with this item. */
        public void cloneAppInfo() {
            if (itemInfo != null) {
                // After cloning, isSameAs against an item holding the original app is false,
                // because it compares the app by reference.
                itemInfo = itemInfo.clone();
            }
        }

        /** Whether accessibility counts the item (apps do; dividers and cards don't). */
        public boolean isCountedForAccessibility() {
            // Only the exact icon type counts; a type with other bits set beside the icon bit does
            // not, unlike isIconViewType.
            return viewType == VIEW_TYPE_ICON;
        }

        public boolean isSameAs(AdapterItem other) {
            // The same view type and the very same AppInfo object; two equal but separate AppInfo
            // objects do not match.
            return other != null && other.viewType == viewType && other.itemInfo == itemInfo;
        }

        /** The same item, also when the app sort rule changed (the items only moved). */
        public boolean isSameAs(AdapterItem other, boolean isChangeAppSortRule) {
            // The sort-rule flag is not used here; subclasses may override this.
            return isSameAs(other);
        }

        public boolean isContentSame(AdapterItem other) {
            return isContentSame(other, false);
        }

        /** Whether the item shows the same content; the drawer's manager decides. */
        public boolean isContentSame(AdapterItem other, boolean isChangeAppSortRule) {
            return com.android.launcher3.allapps.branch.BranchManager.INSTANCE
                    .isContentSame(this, other, isChangeAppSortRule);
        }
    }

    /** An item of the category view: one category of apps and where it is ordered. */
    public static class CategoryAdapterItem extends AdapterItem {
        public final String enumType;
        public int categoryFolderOrder;
        public ArrayList<AppInfo> itemInfoList = new ArrayList<>();

        public CategoryAdapterItem(int viewType, String enumType) {
            super(viewType);
            this.enumType = enumType;
        }

        public void addItem(AppInfo info) {
            itemInfoList.add(info);
        }

        /** The same category. */
        @Override
        public boolean isSameAs(AdapterItem other) {
            // Matched by category, not by app: two items of the same view type and category are
            // the same even if their apps differ; Objects.equals lets a null category match
            // another null one.
            return other instanceof CategoryAdapterItem && other.viewType == viewType
                    && java.util.Objects.equals(((CategoryAdapterItem) other).enumType, enumType);
        }

        /** The category holds the same apps in the same order. */
        @Override
        public boolean isContentSame(AdapterItem other) {
            // List equality compares the apps in order with their equals, so a reordering counts
            // as a change.
            return isSameAs(other) && itemInfoList.equals(((CategoryAdapterItem) other).itemInfoList);
        }
    }

    public static boolean isIconViewType(int viewType) {
        // Any type with the icon bit set counts, also one that has other bits too.
        return (viewType & VIEW_TYPE_MASK_ICON) != 0;
    }

    public static boolean isDividerViewType(int viewType) {
        return (viewType & VIEW_TYPE_MASK_DIVIDER) != 0;
    }

    protected final T mActivityContext;
    protected final LayoutInflater mLayoutInflater;
    protected AlphabeticalAppsList<T> mApps;
    protected final BaseAdapterProvider[] mAdapterProviders;
    public View.OnClickListener mOnIconClickListener;
    public View.OnLongClickListener mOnIconLongClickListener;
    public View.OnFocusChangeListener mIconFocusListener;
    protected String mEmptySearchMessage;
    protected String mLastSearchQuery;

    public BaseAllAppsAdapter(T activityContext, LayoutInflater inflater,
            AlphabeticalAppsList<T> apps, BaseAdapterProvider[] adapterProviders) {
        mActivityContext = activityContext;
        mLayoutInflater = inflater;
        mApps = apps;
        // A null array becomes an empty one, so getAdapterProvider can always loop over it.
        mAdapterProviders = adapterProviders == null ? new BaseAdapterProvider[0] : adapterProviders;
        // The click listeners are read once here; setIconFocusListener affects only icons created
        // after it is called.
        mOnIconClickListener = activityContext.getItemOnClickListener();
        mOnIconLongClickListener = activityContext.getAllAppsItemLongClickListener();
    }

    /** The rows now shown. */
    public List<AdapterItem> getAdapterItems() {
        // A null list gives no rows, so getItemCount reads 0.
        return mApps == null ? Collections.emptyList() : mApps.getAdapterItems();
    }

    /** The provider that makes views of {@code viewType}, or null. */
    public BaseAdapterProvider getAdapterProvider(int viewType) {
        // The first match wins, so an earlier provider takes precedence when two support the same
        // type; null entries are skipped.
        for (BaseAdapterProvider provider : mAdapterProviders) {
            if (provider != null && provider.isViewSupported(viewType)) {
                return provider;
            }
        }
        return null;
    }

    public void setIconFocusListener(View.OnFocusChangeListener focusListener) {
        mIconFocusListener = focusListener;
    }

    /** Remembers the last search so the empty-search message can name it. */
    public void setLastSearchQuery(String query) {
        mLastSearchQuery = query;
        // The message is the query itself; the empty-search row shows it on its next bind.
        mEmptySearchMessage = query;
    }

    /** Remembers the last search and what a tap on the empty-search message does. */
    public void setLastSearchQuery(String query, View.OnClickListener onEmptySearchClick) {
        // The click listener is not kept here.
        setLastSearchQuery(query);
    }

    /** The layout manager the recycler view of this adapter uses. */
    public abstract RecyclerView.LayoutManager getLayoutManager();

    /** Whether the suggested apps show greyed (while an item is dragged over the list). */
    protected boolean mIsNeedGraySuggestion;

    public void setGraySuggestionItem(boolean gray) {
        // Every row is rebound, but only when the value actually changes.
        if (mIsNeedGraySuggestion != gray) {
            mIsNeedGraySuggestion = gray;
            notifyDataSetChanged();
        }
    }

    /** Moves the item at one position to the other (an item dragged to a new place). */
    public void swapPosition(int fromPosition, int toPosition) {
        List<AdapterItem> items = getAdapterItems();
        // Out-of-range positions are ignored and nothing is notified.
        if (items == null || fromPosition < 0 || toPosition < 0
                || fromPosition >= items.size() || toPosition >= items.size()) {
            return;
        }
        // Removes and then inserts into the shortened list, e.g. moving 1 to 3 in [a, b, c, d]
        // gives [a, c, d] and then [a, c, d, b], which matches what notifyItemMoved reports.
        items.add(toPosition, items.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    /** How many apps a row holds; a list without a grid has one a row and ignores it. */
    public void setAppsPerRow(int appsPerRow) {
    }

    /** The height of an app's cell in this list. */
    public int getAllAppsCellHeight(com.android.launcher3.DeviceProfile dp) {
        return dp.getAllAppsCellHeightPx();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The built-in types are matched exactly; a type with combined bits falls through to the
        // providers.
        if (viewType == VIEW_TYPE_ICON) {
            BubbleTextView icon = (BubbleTextView) mLayoutInflater.inflate(
                    R.layout.all_apps_icon, parent, false);
            icon.setLongPressTimeoutFactor(1f);
            icon.setOnClickListener(mOnIconClickListener);
            icon.setOnLongClickListener(mOnIconLongClickListener);
            icon.setOnFocusChangeListener(mIconFocusListener);
            // Inflating with the parent and attachToRoot false gives the icon layout params from
            // the parent; the height comes from getAllAppsCellHeight, which subclasses may change.
            if (icon.getLayoutParams() != null) {
                icon.getLayoutParams().height =
                        getAllAppsCellHeight(mActivityContext.getDeviceProfile());
            }
            return new ViewHolder(icon);
        } else if (viewType == VIEW_TYPE_EMPTY_SEARCH) {
            return new ViewHolder(mLayoutInflater.inflate(
                    R.layout.all_apps_empty_search, parent, false));
        } else if (viewType == VIEW_TYPE_ALL_APPS_DIVIDER) {
            return new ViewHolder(mLayoutInflater.inflate(
                    R.layout.all_apps_divider, parent, false));
        }
        BaseAdapterProvider provider = getAdapterProvider(viewType);
        if (provider != null) {
            return provider.onCreateViewHolder(mLayoutInflater, parent, viewType);
        }
        // A type that neither this class nor any provider makes throws instead of returning null.
        throw new IllegalStateException("Unexpected view type " + viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding goes by the holder's type, which getItemViewType gave for this position.
        int viewType = holder.getItemViewType();
        if (viewType == VIEW_TYPE_ICON) {
            AdapterItem item = getAdapterItems().get(position);
            BubbleTextView icon = (BubbleTextView) holder.itemView;
            // By default every icon is reset before binding, so nothing from the app it showed
            // before carries over.
            if (isNeedResetIcon(holder, icon)) {
                icon.reset();
            }
            icon.applyFromApplicationInfo(item.itemInfo);
        } else if (viewType == VIEW_TYPE_EMPTY_SEARCH) {
            // The text is set only when the view is a TextView and a message exists; otherwise a
            // recycled view keeps the text it last had.
            if (holder.itemView instanceof TextView && mEmptySearchMessage != null) {
                ((TextView) holder.itemView).setText(mEmptySearchMessage);
            }
        } else if (viewType == VIEW_TYPE_ALL_APPS_DIVIDER) {
            onBindViewHolderByViewTypeAllAppsDivider(holder);
        } else {
            BaseAdapterProvider provider = getAdapterProvider(viewType);
            if (provider != null) {
                // With no provider for the type, the row is left unbound.
                provider.onBindView(holder, position);
            }
        }
    }

    /** Whether the icon's state is cleared before it is bound to its app again. */
    public boolean isNeedResetIcon(ViewHolder holder, BubbleTextView bubbleTextView) {
        return true;
    }

    /** Binds a divider row; nothing to bind by default. */
    public void onBindViewHolderByViewTypeAllAppsDivider(ViewHolder holder) {
    }

    @Override
    public int getItemCount() {
        return getAdapterItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The position must be within the items, or get throws.
        return getAdapterItems().get(position).viewType;
    }
}
