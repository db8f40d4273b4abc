package com.android.launcher.settings;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher.R;

/**
 * Preference adapter that highlights, once, the preference named by the key a settings search
 * opened the screen with: the list scrolls to it and a highlight colour fades from its row.
 */
public class HighlightablePreferenceGroupAdapter extends PreferenceGroupAdapter {
    private static final long HIGHLIGHT_FADE_MS = 1000L;

    private String mHighlightKey;
    private boolean mHighlightRequested;
    private int mHighlightPosition = RecyclerView.NO_POSITION;
    private ValueAnimator mAnimator;

    public HighlightablePreferenceGroupAdapter(PreferenceGroup preferenceGroup, String key,
            boolean hasEntrySpanKey) {
        super(preferenceGroup);
        mHighlightKey = key;
    }

    public boolean needHighlight() {
        return !TextUtils.isEmpty(mHighlightKey) && !mHighlightRequested;
    }

    public void refreshHighlightKey(String key) {
        mHighlightKey = key;
        mHighlightRequested = false;
    }

    public void requestHighlight(View root, RecyclerView listView) {
        if (!needHighlight() || root == null || listView == null) {
            return;
        }
        int position = getPreferenceAdapterPosition(mHighlightKey);
        if (position < 0) {
            return;
        }
        mHighlightRequested = true;
        mHighlightPosition = position;
        listView.smoothScrollToPosition(position);
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        updateBackground(holder, position);
    }

    public void updateBackground(PreferenceViewHolder holder, int position) {
        if (position != mHighlightPosition) {
            return;
        }
        mHighlightPosition = RecyclerView.NO_POSITION;
        cancelAnimationDrawable();
        View row = holder.itemView;
        int color = row.getContext().getColor(R.color.preference_highlight_color);
        mAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), color, color & 0x00FFFFFF);
        mAnimator.setDuration(HIGHLIGHT_FADE_MS);
        mAnimator.addUpdateListener(a -> row.setBackgroundColor((int) a.getAnimatedValue()));
        mAnimator.start();
    }

    public void cancelAnimationDrawable() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
