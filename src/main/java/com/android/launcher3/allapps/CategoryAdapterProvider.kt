/*
 * Builds and fills the rows of the all-apps category list for view types 1 and 32. Type 1 inflates
 * a category-folder row and every other type inflates a suggested-apps row. Binding indexes
 * allApps.appsForCategory.categoryAdapterItems by the adapter position, so that list must match
 * the adapter's rows.
 */
package com.android.launcher3.allapps

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.launcher3.R
import com.android.launcher3.allapps.appcategory.AppCategoryType
import com.android.launcher3.views.ActivityContext

class CategoryAdapterProvider(
    activityContext: ActivityContext, allApps: BaseAllAppsContainerView<*>
) : BaseAdapterProvider() {

    val allApps: BaseAllAppsContainerView<*>
    val activityContext: ActivityContext

    init {
        this.activityContext = activityContext
        this.allApps = allApps
    }

    override fun onCreateViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup?,
        viewType: Int
    ): BaseAllAppsAdapter.ViewHolder {
        // View type 1 is a category folder; anything else is the suggested-apps category
        if (viewType == 1){
            return CategoryAdapterProvider.ViewHolder(
                layoutInflater.inflate(
                    R.layout.all_apps_category_item,
                    parent,
                    false
                ).apply {
                    // Only the top padding is replaced, and only when the tablet drawer layout is
                    // off; the inflated left, right and bottom padding stay.
                    if (!TabletDrawerNewLayoutConfig.isEnabled()) {
                        setPadding(
                            paddingLeft, TabletDrawerNewLayoutConfig.getCategoryFolderPaddingTop(
                                resources
                            ), paddingRight, paddingBottom
                        )
                    }
                }
            )
        }
        // Type 32 reaches this branch, as does any other type that is not 1.
        return CategoryAdapterProvider.ViewHolder(
            layoutInflater.inflate(
                R.layout.all_apps_category_suggestion_item,
                parent,
                false
            ).apply {
                if (!TabletDrawerNewLayoutConfig.isEnabled()) {
                    setPadding(
                        paddingLeft,
                        TabletDrawerNewLayoutConfig.getCategorySuggestedFolderPaddingTop(
                            resources
                        ), paddingRight, paddingBottom
                    )
                }
            }
        )
    }

    override fun onBindView(holder: BaseAllAppsAdapter.ViewHolder, position: Int) {
         // Holders of any other class are left untouched.
         if(holder is ViewHolder) {
            holder.text?.apply {
                // Each step casts the item at position to CategoryAdapterItem, so a different item
                // type there throws a ClassCastException.
                text = AppCategoryType.getCategoryTitle(
                    allApps.mActivityContext,
                    (allApps.appsForCategory.categoryAdapterItems
                        .get(position) as BaseAllAppsAdapter.CategoryAdapterItem).enumType
                )
            }
            holder.categoryLayout?.apply {
                categoryType =
                    (allApps.appsForCategory.categoryAdapterItems
                        .get(position) as BaseAllAppsAdapter.CategoryAdapterItem).enumType
            }
            holder.category?.apply {
                // The title is set above first because its text is passed here; if the title view
                // is absent, null is passed.
                bind(
                    holder.text?.text,
                    allApps.appsForCategory.categoryAdapterItems
                        .get(position) as BaseAllAppsAdapter.CategoryAdapterItem,
                    holder,
                    allApps.appsForCategory.mAdapter,
                    position
                )
            }
        }
    }

    override fun isViewSupported(viewType: Int): Boolean {
        return viewType == 1 || viewType == 32
    }

    /**
     * findViewById returns null when the inflated layout lacks an id, and onBindView then skips
     * that view through the safe calls.
     */
    class ViewHolder(v: View) : BaseAllAppsAdapter.ViewHolder(v) {
        val text: TextView? = itemView.findViewById(R.id.category_title)
        val category: OplusCategoryIconContainer? = itemView.findViewById(R.id.category)
        val categoryLayout: OplusCategoryLayout? = itemView.findViewById(R.id.category_layout)
    }
}
