/*
 * Builds a set, a list and a set of pairs from literals, and main prints just the runtime class of
 * the set.
 */
package com.evdetec.patient

class HashSet {
    val set: java.util.HashSet<Int> = hashSetOf<Int>(1, 3, 55)
    val list: ArrayList<Int> = arrayListOf<Int>(1, 3, 55)
    val map: java.util.HashSet<Pair<Int, String>> = hashSetOf(1 to "one", 3 to "three", 53 to "fifty-five")

    fun main(args: Array<String>) {
        val c = set.javaClass
        println(c)
    }
}
