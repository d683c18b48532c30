/*
 * Test activity that, on creation, reads a string extra into action, sets a click toast on a text
 * view, starts NewTrendsActivity_, and prints a Rectangle's isSquare before and after a height
 * change. go2Activity sends an extra to KotlinTest2Activity under the current action key, and
 * forFun prints an array and a string through several range forms.
 */
package com.evdetec.patient

import android.content.Intent
import android.os.Bundle
import com.alnedex.common.utility.CommonUtility
import com.alnedex.common.widget.effect.button.BaseTextView
import com.alnedex.pd.sns.activity.NewTrendsActivity_
import org.androidannotations.annotations.EActivity

/**
 * The annotation makes the processor generate a KotlinTestActivity_ subclass, which requires the
 * class to be open.
 */
@EActivity
open class KotlinTestActivity : WBaseActivity() {
    var action: String = "intent.action"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kotlin_test)
        // The key is the field's initial value. Afterwards the field holds the received extra, if any,
        // which go2Activity then uses as its key.
        action = intent.getStringExtra(action) ?: action
        (findViewById(R.id.mTextTest) as BaseTextView).text = "1234"
        (findViewById(R.id.mTextTest) as BaseTextView).setOnClickListener {
            CommonUtility.UIUtility.toast(activity, "点击了按钮")
        }
        NewTrendsActivity_.intent(activity).start()
        val rectangle = Rectangle(44, 121)
        val square = rectangle.isSquare
        println(square)
        // With 44 by 121 the first print is false, and after height becomes 121 the same object
        // prints true, because isSquare is recomputed on each read.
        rectangle.height = 121
        val square1 = rectangle.isSquare
        println(square1)
    }

    fun go2Activity() {
        val intent = Intent(this, KotlinTest2Activity::class.java)
        intent.putExtra(action, "传递的值")
        startActivity(intent)
    }

    fun forFun() {
        val str = "Hello Kotlin !"
        val array = arrayOf("3", "d", "x", "gfd", "w", " ", "k", "5", "1", "", "h", "4")
        for (i in array) {
            print(i)
        }
        println()
        for (i in array.reversed()) {
            print(i)
        }
        println()
        // 0..size - 1 covers 0 to 11 inclusive and prints the indices, not the elements.
        for (i in 0..array.size - 1) {
            print(i)
        }
        println()
        // until excludes its end, so only 2 prints.
        for (i in 2 until 3) {
            print(i)
        }
        println()
        // Prints the numbers 12 down to 3; no element is read, so 12 being past the last index is
        // harmless.
        for (i in array.size downTo 3) {
            print(i)
        }
        println()
        // Stepping by 5 from index 11 visits 11, 6 and 1, printing "4", "k" and "d".
        for (i in array.size - 1 downTo 0 step 5) {
            print(array[i])
        }
        println()
        for (i in str) {
            print(i)
        }
        println()
        // lastIndex equals length - 1, so this loop and the next both print 0 to 13 for the
        // 14-character string.
        for (i in 0..str.lastIndex) {
            print(i)
        }
        println()
        for (i in 0..str.length - 1) {
            print(i)
        }
        println()
    }

    fun max(a: Int, b: Int): Int = if (a > b) a else b
}
