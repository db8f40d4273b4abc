/*
 * The default ease for background animations, a cubic curve with control points (0.3, 0) and (0.1,
 * 1).
 */
package garsatia.app.groupcard.defaultImpl

import android.view.animation.PathInterpolator

class MoveEaseInterpolator : PathInterpolator(CONTROL_X_1, CONTROL_Y_1, CONTROL_X_2, CONTROL_Y_2)
