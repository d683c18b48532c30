/*
 * Activity that inflates its layout and then sets one text view's text; the lookup must come after
 * setContentView, or it returns null and the cast throws.
 */
package com.evdetec.patient

import android.app.Activity
import android.os.Bundle
import com.alnedex.common.widget.effect.button.BaseTextView

class KotlinTest2Activity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kotlin_test2)
        (findViewById(R.id.mTextTest2) as BaseTextView).text = "test"
    }
}
