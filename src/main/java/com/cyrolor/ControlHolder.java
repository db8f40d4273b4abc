/*
 * Holds a named View with an id and a list of ViewHolder children; setList inserts or replaces a
 * child keyed by name and id together, while getViewHolderByName finds children by name alone.
 */
package com.cyrolor;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ControlHolder {
	public static final String TAG = "ControlHolder";
	
	private String name = null;
	private View view = null;
	private int id = -1;
	
	private List<ViewHolder> viewHolders = new ArrayList<ViewHolder>();

	public int getId() {
		return id;
	}

	public List<ViewHolder> getList() {
		return viewHolders;
	}
	
	
	
	public String getName() {
		return name;
	}

	public View getView() {
		return view;
	}
	
	

	/**
	 * 根据名称查找holder
	 */
	public ViewHolder getViewHolderByName(String name){
		ViewHolder viewHolder=null;
		// Null is returned for a null name or when nothing matches; among children sharing a name,
		// the first in list order wins.
		if(name==null || viewHolders==null){return viewHolder;}
		
		for (ViewHolder view : viewHolders) {
			if(name.equals(view.getName())){
				viewHolder=view;
				break;
			}
		}
	
		return viewHolder;
	}
	
	
    // set接口聚集
    public void setId(int id) {
        this.id = id;
    }
    
	public void setList(ViewHolder listVal) {
		int index = 0; 
		boolean is_exist = false;
		for(ViewHolder temp_child : viewHolders) {
			if (listVal.getName().equals(temp_child.getName())
					&& listVal.getId() == temp_child.getId()) {
				is_exist = true;
				break;
			}
			
			index ++;
		}
		
		if (!is_exist) {
			index = -1;
		}

		// A child with equal name and id replaces the existing entry at its position; the same
		// name with a different id is appended as a second entry.
		if (index == -1) {
			this.viewHolders.add(listVal);
		} else {
			this.viewHolders.set(index, listVal);
		}
	}
	
	
	
	public void setName(String name) {
		this.name = name;
	}

	public void setView(View view) {
		this.view = view;
	}
	
}
