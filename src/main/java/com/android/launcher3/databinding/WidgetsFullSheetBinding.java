/*
 * Wraps the widget sheet layout so callers reach its views through typed fields instead of
 * repeated lookups. inflate builds the layout from resources, optionally adds it to a parent, and
 * hands the root to bind. bind finds each required child by id and casts it, builds the nested
 * toolbar and empty-page bindings from their own root views, and then calls the private
 * constructor. Every field is set once at construction, and a missing required child stops binding
 * with a NullPointerException that names that child's resource.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher.widget.OplusWidgetsRecyclerView;
import com.android.launcher3.R;
import com.android.launcher3.views.OplusCoordinatorLayout;
import com.android.launcher3.views.OplusRecyclerViewFastScroller;
import com.android.launcher3.views.OplusWidgetsFullSheet;
import com.android.launcher3.views.TopRoundedCornerView;

import viewbinding.ViewBindings;

/**
 * 控件列表容器布局Bindings封装类
 */
public final class WidgetsFullSheetBinding {
    /**
     * Same object as widgetSheetContainer, because bind passes the root view for both.
     */
    private final OplusCoordinatorLayout rootView;
    // 顶部圆角容器
    public final TopRoundedCornerView container;
    // 滚动条
    public final OplusRecyclerViewFastScroller fastScroller;
    // 滚动时显示的文字提示
    public final TextView fastScrollerPopup;
    // 控件搜索列表
    public final OplusWidgetsRecyclerView searchWidgetsListView;
    // 控件列表根容器布局
    public final OplusCoordinatorLayout widgetSheetContainer;
    // 工具栏容器
    public final WidgetPanelToolbarWithDividerBinding toolBarContainer;
    // 控件面板
    public final OplusWidgetsFullSheet widgetFullSheet;
    // 空控件列表容器
    public final WidgetsListEmptyBinding widgetsEmptyContainer;

    /**
     * Only bind calls this, and only after every lookup has succeeded, so no argument is null.
     */
    private WidgetsFullSheetBinding(OplusCoordinatorLayout rootView,
            TopRoundedCornerView container,
            OplusRecyclerViewFastScroller fastScroller,
            TextView fastScrollerPopup,
            OplusWidgetsRecyclerView searchWidgetsListView,
            WidgetPanelToolbarWithDividerBinding toolBarContainer,
            OplusWidgetsFullSheet widgetFullSheet, OplusCoordinatorLayout widgetSheetContainer,
            WidgetsListEmptyBinding widgetsEmptyContainer) {
        this.rootView = rootView;
        this.container = container;
        this.fastScroller = fastScroller;
        this.fastScrollerPopup = fastScrollerPopup;
        this.searchWidgetsListView = searchWidgetsListView;
        this.toolBarContainer = toolBarContainer;
        this.widgetFullSheet = widgetFullSheet;
        this.widgetSheetContainer = widgetSheetContainer;
        this.widgetsEmptyContainer = widgetsEmptyContainer;
    }

    public OplusCoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's layout parameters from XML are not resolved against a container,
     * and the tree stays detached.
     */
    public static WidgetsFullSheetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WidgetsFullSheetBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the root's layout params are still resolved against
        // parent, then adds the root by hand only when asked. Passing attachToParent true with a
        // null parent fails at addView with a NullPointerException.
        View root = inflater.inflate(R.layout.widgets_full_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binding is all or nothing: the first required view that is absent ends the lookups, and no
     * binding is returned.
     */
    public static WidgetsFullSheetBinding bind(View rootView) {
        int id;
        // The labeled block lets each failed check jump straight to the single throw below. id is
        // set before every lookup, so at that point it still holds the id that was not found, for
        // example R.id.fast_scroller when the container was found but the scroller was not.
        missingId:
        {
            id = R.id.container;
            // A view found under this id but of another class raises a ClassCastException rather
            // than the missing-view error.
            TopRoundedCornerView container = (TopRoundedCornerView) ViewBindings.findChildViewById(id, rootView);
            if (container == null) {
                break missingId;
            }

            id = R.id.fast_scroller;
            OplusRecyclerViewFastScroller fastScroller =
                    (OplusRecyclerViewFastScroller) ViewBindings.findChildViewById(id, rootView);
            if (fastScroller == null) {
                break missingId;
            }

            id = R.id.fast_scroller_popup;
            TextView fastScrollerPopup = (TextView) ViewBindings.findChildViewById(id, rootView);
            if (fastScrollerPopup == null) {
                break missingId;
            }

            id = R.id.search_widgets_list_view;
            OplusWidgetsRecyclerView searchWidgetsListView =
                    (OplusWidgetsRecyclerView) ViewBindings.findChildViewById(id, rootView);
            if (searchWidgetsListView == null) {
                break missingId;
            }

            id = R.id.tool_bar_container;
            View toolBarContainerView = ViewBindings.findChildViewById(id, rootView);
            if (toolBarContainerView == null) {
                break missingId;
            }
            // The toolbar's own children are bound here, so a child missing inside the toolbar
            // throws from that nested bind before the rest of this sheet is checked.
            WidgetPanelToolbarWithDividerBinding toolBarContainer =
                    WidgetPanelToolbarWithDividerBinding.bind(toolBarContainerView);

            id = R.id.widget_full_sheet;
            OplusWidgetsFullSheet widgetFullSheet = (OplusWidgetsFullSheet) ViewBindings.findChildViewById(id, rootView);
            if (widgetFullSheet == null) {
                break missingId;
            }

            // The root itself serves as the sheet container. It is cast, not looked up, so a root
            // of another type throws ClassCastException here.
            OplusCoordinatorLayout widgetSheetContainer = (OplusCoordinatorLayout) rootView;

            id = R.id.widgets_empty_container;
            View widgetsEmptyContainer = ViewBindings.findChildViewById(id, rootView);
            if (widgetsEmptyContainer == null) {
                break missingId;
            }
            // Builds the nested empty-page binding, whose own checks for the animation and text
            // views run at this point.
            WidgetsListEmptyBinding widgetsListEmptyBinding =
                    WidgetsListEmptyBinding.bind(widgetsEmptyContainer);

            return new WidgetsFullSheetBinding(widgetSheetContainer, container, fastScroller,
                    fastScrollerPopup, searchWidgetsListView, toolBarContainer, widgetFullSheet,
                    widgetSheetContainer, widgetsListEmptyBinding);
        }
        // Reached only through a break. getResourceName turns the failing id into its full
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
