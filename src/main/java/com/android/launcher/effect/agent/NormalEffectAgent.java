/*
 * Effect agent whose workspace effect does nothing, so pages scroll with no extra drawing
 * transform.
 */
package com.android.launcher.effect.agent;

import android.content.Context;

import com.android.launcher.effect.EffectAgent;

public class NormalEffectAgent extends EffectAgent {

    public NormalEffectAgent(Context context) {
        super(context);
    }

    @Override
    public void applyWorkspaceEffect(int direction) {

    }
}
