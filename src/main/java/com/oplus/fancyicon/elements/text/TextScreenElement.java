/*
 * Reads text layout from a Text node once: the format string, the x and y expressions, and the
 * colour, size and font family applied to a Paint. Each render evaluates x and y against the
 * root's variables and draws getText at that point, so subclasses can change the text by
 * overriding getText. Typefaces are kept in a static cache shared by all instances and emptied by
 * clearFontCache.
 */
package com.oplus.fancyicon.elements.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.oplus.fancyicon.ScreenElementLoadException;
import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.expression.Expression;
import com.oplus.fancyicon.elements.ScreenElement;

import org.w3c.dom.Element;

import java.util.HashMap;

/**
 * A manifest text (Text): draws its text, the format attribute, at x,y in its colour, size and
 * font family. Fonts are shared between texts until the theme changes.
 */
public class TextScreenElement extends ScreenElement {
    public static final String TAG_NAME = "Text";
    /**
     * Keyed by family name; every access holds its monitor.
     */
    private static final HashMap<String, Typeface> sFontCache = new HashMap<>();

    private final String mFormat;
    private final Expression mX;
    private final Expression mY;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextScreenElement(Element ele, ScreenElementRoot root) throws ScreenElementLoadException {
        super(ele, root);
        mFormat = ele.getAttribute("format");
        mX = Expression.build(ele.getAttribute("x"), root);
        mY = Expression.build(ele.getAttribute("y"), root);
        String color = ele.getAttribute("color");
        try {
            // An empty colour means black; a string Color.parseColor rejects, such as "red1",
            // fails loading with ScreenElementLoadException.
            mPaint.setColor(TextUtils.isEmpty(color) ? Color.BLACK : Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            throw new ScreenElementLoadException("bad text color: " + color);
        }
        String size = ele.getAttribute("size");
        // Without a size the Paint keeps its default text size.
        if (!TextUtils.isEmpty(size)) {
            mPaint.setTextSize(Float.parseFloat(size));
        }
        String family = ele.getAttribute("fontFamily");
        if (!TextUtils.isEmpty(family)) {
            mPaint.setTypeface(getFont(family));
        }
    }

    private static Typeface getFont(String family) {
        synchronized (sFontCache) {
            Typeface typeface = sFontCache.get(family);
            if (typeface == null) {
                // Created once per family and reused until clearFontCache.
                typeface = Typeface.create(family, Typeface.NORMAL);
                sFontCache.put(family, typeface);
            }
            return typeface;
        }
    }

    public static void clearFontCache() {
        synchronized (sFontCache) {
            sFontCache.clear();
        }
    }

    public String getFormat() {
        return mFormat;
    }

    public String getText() {
        return mFormat;
    }

    protected double evaluate(Expression expression) {
        // A missing expression counts as 0, so an absent x or y puts the text at that edge.
        return expression == null ? 0 : expression.evaluate(mRoot.getVariables());
    }

    @Override
    protected void render(Canvas canvas) {
        String text = getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // drawText treats y as the baseline, so y = 0 places the text above the top edge.
        canvas.drawText(text, (float) evaluate(mX), (float) evaluate(mY), mPaint);
    }
}
