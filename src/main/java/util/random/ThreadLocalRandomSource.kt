/*
 * Gives BaseRandomSource the java.util.Random obtained from a RandomHolder on each call.
 */
package util.random

import java.util.Random

class ThreadLocalRandomSource: BaseRandomSource() {

    private val randomHolder = RandomHolder()

    override fun getRandom(): Random = randomHolder.get()

}
