/*
 * Exercises Kotlin language features in a plain class: collection literals and their runtime
 * classes, a string join, an extension function, varargs with spread, an infix builder, data-class
 * copy, inner-class access to the outer instance, and delegation. Only main reads the three
 * collection fields, while the other methods build their own inputs and print results.
 */
package com.evdetec.patient

class KotlinTest3Activity {
    val set: java.util.HashSet<Int> = hashSetOf<Int>(1, 3, 55)
    val list: ArrayList<Int> = arrayListOf<Int>(1, 3, 55)
    val map: java.util.HashSet<Pair<Int, String>> = hashSetOf(1 to "one", 3 to "three", 53 to "fifty-five")

    fun main(args: Array<String>) {
        val c = set.javaClass
        println(c)
        val c1 = list.javaClass
        println(c1)
        val c2 = map.javaClass
        println(c2)
        // last() walks the HashSet in hash order, so the element returned depends on hashing, not
        // on insertion order.
        set.last()
        list.max()
        joinToString(set, ",", "(", ")")
    }

    /**
     * For elements 1, 3, 55 with sep ",", prefix "(" and postfix ")" this prints (1,3,55) in the
     * collection's iteration order, and an empty collection prints just ().
     */
    fun <T> joinToString(collection: Collection<T>, sep: String, prefix: String, postfix: String) {
        val result = StringBuffer(prefix)
        for ((index, element) in collection.withIndex()) {
            // The separator goes before every element except the first, so no trailing separator
            // appears.
            if (index > 0) {
                result.append(sep)
            }
            result.append(element)
        }
        result.append(postfix)
        println(result)
    }

    /**
     * An empty receiver gives index -1, so get throws.
     */
    fun String.lastChar(): Char = this.get(this.length - 1)

    fun lastChar() {
        val hello = "hello kotlin"
        val lastChar = hello.lastChar()
        println(lastChar)
    }

    /**
     * Inside the method the vararg is an IntArray, which the printed class shows.
     */
    fun varargFun(vararg ints: Int) {
        val c = ints.javaClass
        println(c)
        for (i1 in ints) {
            val s = "" + i1
            println(s)
        }
    }

    fun testVarargFun() {
        varargFun(1, 2, 3, 4, 5)
        varargFun(1)
        val intArray = intArrayOf(1, 2, 3, 4, 5)
        // The spread operator passes the array's elements as separate vararg values.
        varargFun(*intArray)
    }

    /**
     * Lets any two values be written as a create b, giving Person(a, b).
     */
    infix fun Any.create(isMarried: Any): Person = Person(this, isMarried)

    fun testInfix() {
        val married = "zhangsan" create true
        val s = "Name=" + married.name + ",isMarried=" + married.isMarried
        println(s)
    }

    fun textCopy() {
        // copy keeps postalCode 12313 and replaces only name.
        val client = Client("Bob", 12313).copy(name = "dsd")
        println(client)
    }

    class Person(val name: Any, val isMarried: Any)

    class Outer {
        val name: String = "LiLei"

        inner class Inner {
            fun getOuterReference() {
                // Qualified this reaches the enclosing Outer instance that every Inner holds.
                this@Outer.name
            }
        }
    }

    interface Expr

    class Num(val value: Int) : Expr

    class Sun(val left: Expr, val right: Expr) : Expr

    /**
     * Generates equals, hashCode, toString and copy from both constructor properties.
     */
    data class Client(val name: String, val postalCode: Int)

    // Forwards every collection operation to innerSet
    class CountingSet<T>(val innerSet: MutableCollection<T> = java.util.HashSet<T>()) : MutableCollection<T> by innerSet
}
