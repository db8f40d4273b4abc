/*
 * Renders text as a horizontal, centred row of drawable images. The constructor parses attribute
 * 0, a comma-separated list of key/drawable/width/height entries, into mCharImageMap and then
 * shows attribute 1 through setText. setText first looks up the whole text. If that fails it
 * splits the text on "@" into tokens, or else into single characters, and adds one ImageView per
 * mapped piece. Each image's size comes from the params that GlaNative.calculateLayout fills,
 * unless the image zoom mode is 0.
 */
package com.welrovan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyrolor.newinterface.GlaNative;
import com.android.launcher.R;

import java.util.HashMap;
import java.util.Map;

public class DigitalImageView extends LinearLayout  {
    private static final String TAG = "DigitalImageView";
    /**
     * Key to {drawable id, width, height}; an id of 0 marks an entry that is never drawn.
     */
    private Map<String, Integer[]> mCharImageMap = new HashMap<String, Integer[]>();
    private Context mContext;
    private String mStrText;
    RelativeLayout.LayoutParams fontSize;
    public DigitalImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        TypedArray tarray = context.obtainStyledAttributes(attrs, R.styleable.DigitalImageView);
        // index 1: text, index 0: image resource mapping
        mStrText = tarray.getString(1);
        String imageRes = tarray.getString(0);
        praseImageResource(imageRes);
        tarray.recycle();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // A null text attribute makes setText return at once, leaving the view empty.
        setText(mStrText);
    }

    public void setText(String text) {
        if (text == null){
            return;
        }
        mStrText = text;
        // Old images are removed first, so each call rebuilds the row from scratch.
        removeAllViews();

        Integer[] arrDatawhole = {0,0,0};
        try {
            // Whole-text match wins: if "10" is mapped, "10" shows that one image even when "1"
            // and "0" are mapped too.
            arrDatawhole = mCharImageMap.get(text);
        } catch (Exception e) {
        }
        if ((arrDatawhole != null)&&(arrDatawhole[0] != 0)) {
            fontSize = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            GlaNative.calculateLayout(mContext, fontSize, new Rect(0,0, arrDatawhole[1], arrDatawhole[2]));
            addImageView(arrDatawhole[0],fontSize.width,fontSize.height);

        }else if (text != null){
            if (text.contains("@")){
                // E.g. "am@pm" gives tokens "am" and "pm"; tokens with no usable mapping are
                // skipped without a placeholder.
                String[] arrText = text.split("@");
                for (int index = 0; index < arrText.length; index++){
                    String strKey = arrText[index];
                    Integer[] arrData = {0,0,0};
                    try {
                        arrData = mCharImageMap.get(strKey);
                    } catch (Exception e) {
                    }

                    if ((arrData != null)&&(arrData[0] != 0)) {
                        fontSize = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                        GlaNative.calculateLayout(mContext, fontSize, new Rect(0,0, arrData[1], arrData[2]));
                        addImageView(arrData[0],fontSize.width,fontSize.height);
                    }
                }
            }else{
                // Without "@", each character is its own key, e.g. "12" looks up "1" then "2".
                for (int index = 0; index < text.length(); index++){
                    String strKey = String.valueOf(text.charAt(index));
                    Integer[] arrData = {0,0,0};
                    try {
                        arrData = mCharImageMap.get(strKey);
                    } catch (Exception e) {
                    }

                    if ((arrData != null)&&(arrData[0] != 0)) {
                        fontSize = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                        GlaNative.calculateLayout(mContext, fontSize, new Rect(0,0, arrData[1], arrData[2]));
                        addImageView(arrData[0],fontSize.width,fontSize.height);
                    }
                }
            }
        }
    }

    public String getText() {
        return mStrText;
    }

    private void addImageView(int resId,int width, int height){
      LayoutParams lp;
      ImageView imgview = new ImageView(mContext);
      // Mode 0 ignores the computed size and wraps to the drawable's own size; otherwise the
      // computed width and height are used, and FIT_XY stretches the image to fill them.
      if (GlaNative.getImageZoomMode() == 0) {
          lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          imgview.setLayoutParams(lp);
      }else{
          lp = new LayoutParams(width, height);
          imgview.setLayoutParams(lp);
      }
      imgview.setImageResource(resId);
      imgview.setScaleType(ImageView.ScaleType.FIT_XY);
      addView(imgview);
    }

    private void praseImageResource(String imageRes){
        if (imageRes != null){
            // E.g. "1/one/20/30,2/two/20/30" maps key "1" to drawable "one" at 20x30; an entry
            // without exactly four "/" parts is skipped.
            String[] arrImgRes = imageRes.split(",");
            if (arrImgRes != null){
                for(int index=0;index<arrImgRes.length;index++){
                    String[] charMappingImage = arrImgRes[index].split("/");
                    if ((charMappingImage != null)&&(charMappingImage.length == 4)){
                        int imgResId = getResIDbyName(charMappingImage[1]);
                        if(imgResId > 0){
                            Integer[] arrData = {0,0,0};
                            // A size that fails to parse leaves that value at 0 (or height alone
                            // at 0) while the entry is still stored.
                            try {
                                arrData[0] = imgResId;
                                arrData[1] = Integer.parseInt(charMappingImage[2]);
                                arrData[2] = Integer.parseInt(charMappingImage[3]);
                            } catch (Exception e) {
                            }
                            // A repeated key overwrites the earlier entry.
                            mCharImageMap.put(charMappingImage[0], arrData);
                            Log.d(TAG, "image-map " + charMappingImage[0] +"-" + charMappingImage[1]);
                        }
                    }
                }
            }
        }
    }

    private int getResIDbyName(String resName) {
        int id = 0;
        try {
            // getIdentifier returns 0 when the app package has no drawable of that name, and the
            // entry is then dropped.
            id = getResources().getIdentifier(resName, "drawable", mContext.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
