/*
 * Maps elapsed fraction to eased fraction; as a fun interface it can be written as a lambda.
 */
package rs.lib.animator

fun interface TimeInterpolator {
    fun getInterpolation(input: Float): Float
}
