package com.welrovan;

import android.graphics.Rect;
import android.view.View;

import java.util.List;

/**
 * Name-keyed view updates; views are addressed by string id and display and position are exchanged
 * as strings.
 */
public interface IUpdateView {

    /**
     * Set visible of the view with the view ID
     * @param view_id the id of viewObject;
     * @param display the display of viewobject; 
     */
	public void setViewDisplay (String view_id, String display);
	
	/**
	 * Set the content of the view with the view ID
     * @param view_id the id of viewObject;
     * @param vuc view content list
	 */
	public void setViewContent (String view_id, List<String> vuc);
	
	/**
	 * Set the content of the view with the view ID
	 * @param view_id view id
	 * @param contentObj new content object
	 */
	public void setViewObjectContent(String view_id, Object contentObj);
	
	/**
	 * Set the position of the view with the view ID
     * @param view_id the id of viewObject;
     * @param vup view's position Rect.
	 */
	public void setViewPos (String view_id, Rect vup);
	
	/**
     * get view's contents
     * @param view_id view ID
     */
	public String getViewContent(String view_id);

	/**
     * get view's visibility
     * @param view_id view ID
     */
	public String getViewDisply(String view_id);
	
	/**
	 * get view's position
	 * @param view_id view ID
	 */
	public String getViewPos(String view_id);

	/**
	 * set list view content
	 * @param viewName   view id
	 * @param scroll_id  scroll id
	 * @param head       start item number
	 * @param dataCount  item data count
	 */
	public void setListViewContent(String viewName,String scroll_id,int head,int dataCount);
	
	/**
	 * Restores the named scroll to its start.
	 */
	public void resetListViewScroll(String scrollId);
	
	public int getListOneViewItemsCount(String viewName);
	
	public int getListViewItemsCount(String viewName);
	
	/**
	 * Returns the index of the named item in the named list.
	 */
	public int getListItemIndex(String viewName,String ItemName);
	
	public int getListTotalViewCount(String viewName,int curViewId);
	
	public int getListViewSelIndex(String viewName);
	
	public void setListViewSelIndex(String viewName,int selIndex);
	
	public void setListViewGotoPage(String viewName,int selIndex);
	
	public void setListViewGotoLine(String viewName,int selIndex);
	
	public void setListViewSelectAll(String viewName);
	
	public void setGroupCursor(String viewName);
	
	/**
	 * Sends an event with optional arguments to the view with the given id and reports whether it
	 * was handled.
	 */
	public boolean sendEvent(String id, String event,
			String... args);
	
	public void contentChange();
	
	public View getViewByName(String name);
	
	public void systemReturn();
	
	public void resolutionChange(int resolution, int width, int height);
	
	public void notifyInterfaceContent(String interfaceName, String... args);
	
	/**
	 * Passes arguments to the named content of the container with the given id.
	 */
	public void notifyContainerContent(String contaierId , String containerName, Object... args);
}
