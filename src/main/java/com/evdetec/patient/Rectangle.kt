/*
 * Mutable rectangle whose isSquare is recomputed from the current height and weight on every read.
 */
package com.evdetec.patient

class Rectangle(var height: Int, var weight: Int) {
    val isSquare: Boolean
        get() = height == weight
}
