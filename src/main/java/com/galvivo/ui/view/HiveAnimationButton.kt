/*
 * Swaps the button image for an animation-list drawable and starts it whenever the pressed state
 * flips, and passes clicks on to a one-method listener.
 */
package com.galvivo.ui.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.widget.ImageButton

/**
 * An image button that plays its off animation when pressed and its on animation when released,
 * and tells its OnClickedListener of a click.
 */
class HiveAnimationButton(context: Context, attrs: AttributeSet?) : ImageButton(context, attrs) {

    interface OnClickedListener {
        fun onClick()
    }

    private var onAnimationResourcesId = 0
    private var offAnimationResourcesId = 0

    fun setOnClickedListener(listener: OnClickedListener) {
        // This replaces any OnClickListener set earlier.
        setOnClickListener { listener.onClick() }
    }

    fun setOnAnimationResourcesId(resId: Int) {
        onAnimationResourcesId = resId
    }

    fun setOffAnimationResourcesId(resId: Int) {
        offAnimationResourcesId = resId
    }

    override fun setPressed(pressed: Boolean) {
        // The check runs before super.setPressed updates isPressed, so repeated calls with the
        // same state don't restart the animation.
        if (pressed != isPressed) {
            val resId = if (pressed) offAnimationResourcesId else onAnimationResourcesId
            // Zero means that animation was never set, so the current image stays; a drawable that
            // isn't an AnimationDrawable is shown but not started.
            if (resId != 0) {
                setImageResource(resId)
                (drawable as? AnimationDrawable)?.start()
            }
        }
        super.setPressed(pressed)
    }
}
