/*
 * Mutable holder pairing a View with a name, an int id and a type string; every field starts empty
 * until the setters fill it.
 */
package com.cyrolor;

import android.view.View;

public class ViewHolder {
	public static final String TAG = "ViewHolder";
    private String name;
    private View view;
    private int id;
    private String type;
    
    public ViewHolder() {
        name = null;
        view = null;
        // -1 marks an id that has not been assigned yet.
        id = -1;
        type = null;
    }

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public View getView() {
		return view;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setView(View view) {
		this.view = view;
	}
}
