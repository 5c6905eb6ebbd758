/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.tools;
import android.animation.Animator;
import android.view.View;
public class AnimaitonFactory { public static Animator getEasyMoveYAnimatorMaterial(View v, long d, float from, float to) { throw new UnsupportedOperationException("skeleton"); } }
