/*
 * Declares named variables for the rendering engine and tracks whether the render thread is paused
 * or stopped. VariableBinder keeps the root element and two flags that init clears, pause and
 * resume toggle, and onRenderThreadStoped sets; refresh, tick and getName do nothing here. Its
 * nested ExternalVariable takes a name and type, either given directly or read from an element's
 * attributes, and turns the type string into an integer code. That code decides whether a string
 * or a number indexed variable is created in the supplied Variables.
 */
package com.oplus.fancyicon.data.binder;

import android.util.Log;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.IndexedNumberVariable;
import com.oplus.fancyicon.data.IndexedStringVariable;
import com.oplus.fancyicon.data.Variables;

import org.w3c.dom.Element;

public abstract class VariableBinder {
    protected boolean mRenderThreadPaused;
    protected boolean mRenderThreadStoped;
    protected ScreenElementRoot mRoot;

    public static class ExternalVariable {
        public static final int DOUBLE = 6;
        public static final int FLOAT = 5;
        public static final int INT = 3;
        public static final int LONG = 4;
        public static final int STRING = 2;
        public static final String TAG_NAME = "Variable";
        private IndexedNumberVariable mNumberVar;
        private IndexedStringVariable mStringVar;
        private int mTypeInt;
        private String mName;
        private String mTypeStr;

        /**
         * parseType must run before createVar, because createVar reads mTypeInt to choose which
         * backing variable to build.
         */
        public ExternalVariable(String varName, String varType, Variables mVariables) {
            this.mName = varName;
            this.mTypeStr = varType;
            parseType();
            createVar(mVariables);
        }

        /**
         * onLoad runs last, so an override can read the element after the backing variable already
         * exists.
         */
        public ExternalVariable(Element node, Variables mVariables) {
            if (node == null) {
                Log.e(TAG_NAME, "Variable node is null");
                throw new NullPointerException("node is null");
            }
            this.mName = node.getAttribute("name");
            this.mTypeStr = node.getAttribute("type");
            parseType();
            createVar(mVariables);
            onLoad(node);
        }

        /**
         * Only code 2 gets a string variable; every other code, including the DOUBLE fallback,
         * gets a number variable, so exactly one of the two fields is non-null.
         */
        private void createVar(Variables mVariables) {
            if (this.mTypeInt == 2) {
                this.mStringVar = new IndexedStringVariable(this.mName, mVariables);
            } else {
                this.mNumberVar = new IndexedNumberVariable(this.mName, mVariables);
            }
        }

        /**
         * For a string-typed variable mNumberVar is null, so this returns 0.0 instead of failing.
         */
        public Double getDoubleValue() {
            if (this.mNumberVar != null) {
                return this.mNumberVar.get();
            }
            return Double.valueOf(0.0d);
        }

        public String getName() {
            return this.mName;
        }

        public String getStringValue() {
            if (this.mStringVar != null) {
                return this.mStringVar.get();
            }
            // Number-typed variables have no string variable and always land here.
            return null;
        }

        public int getTypeInt() {
            return this.mTypeInt;
        }

        public String getTypeStr() {
            return this.mTypeStr;
        }

        /**
         * Codes 3 through 6 (int, long, float, double) count as numbers; STRING (2) does not.
         */
        public boolean isNumber() {
            return this.mTypeInt >= INT && this.mTypeInt <= DOUBLE;
        }

        public void onLoad(Element node) {
        }

        /**
         * Matching ignores case, and "integer" is accepted as int. An unknown or empty type such
         * as "bool" falls through to DOUBLE and so becomes a number variable.
         */
        public void parseType() {
            if ("string".equalsIgnoreCase(this.mTypeStr)) {
                this.mTypeInt = STRING;
            } else if ("double".equalsIgnoreCase(this.mTypeStr)) {
                this.mTypeInt = DOUBLE;
            } else if ("float".equalsIgnoreCase(this.mTypeStr)) {
                this.mTypeInt = FLOAT;
            } else if ("int".equalsIgnoreCase(this.mTypeStr) || "integer".equalsIgnoreCase(this.mTypeStr)) {
                this.mTypeInt = INT;
            } else if ("long".equalsIgnoreCase(this.mTypeStr)) {
                this.mTypeInt = LONG;
            } else {
                this.mTypeInt = DOUBLE;
            }
        }

        /**
         * Does nothing when the variable is string-typed.
         */
        public void setDoubleValue(double d) {
            if (this.mNumberVar != null) {
                this.mNumberVar.set(d);
            }
        }

        public void setStringValue(String val) {
            if (this.mStringVar != null) {
                this.mStringVar.set(val);
            }
        }

        /**
         * The backing variable is picked only once, in createVar, so changing the code later does
         * not replace it; it changes only what isNumber and getTypeInt report.
         */
        public void setTypeInt(int typeInt) {
            this.mTypeInt = typeInt;
        }
    }

    public VariableBinder(ScreenElementRoot root) {
        this.mRoot = root;
    }

    public CharSequence getName() {
        return null;
    }

    public void init() {
        this.mRenderThreadPaused = false;
        this.mRenderThreadStoped = false;
    }

    public void onRenderThreadStoped() {
        this.mRenderThreadStoped = true;
    }

    public void pause() {
        this.mRenderThreadPaused = true;
    }

    public void refresh() {
    }

    public void resume() {
        this.mRenderThreadPaused = false;
    }

    public void tick() {
    }
}
