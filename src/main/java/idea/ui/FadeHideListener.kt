/*
 * Hides the text view when an animation ends, using INVISIBLE so that it keeps its layout space.
 */
package idea.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.TextView

public class FadeHideListener(private val v: TextView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        v.visibility = View.INVISIBLE
    }
}
