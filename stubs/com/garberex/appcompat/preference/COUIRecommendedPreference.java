// Stand-in for the phone maker's UI widget library (not served): a card of recommended
// settings, each a title that runs its action when tapped.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;

import java.util.ArrayList;
import java.util.List;

public class COUIRecommendedPreference extends Preference {

    /** One recommended setting. */
    public static class RecommendedEntity {
        public final String title;
        public final View.OnClickListener listener;

        public RecommendedEntity(String title, View.OnClickListener listener) {
            this.title = title;
            this.listener = listener;
        }
    }

    /** The entries shown; call notifyChanged after replacing them. */
    public List<RecommendedEntity> a = new ArrayList<>();

    public COUIRecommendedPreference(Context context) {
        super(context);
    }

    public COUIRecommendedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRecommendedPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }
}
