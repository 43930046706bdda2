/*
 * Abstract integer source whose companion is itself a RandomSource delegating to Random.Default,
 * so RandomSource.nextInt() works without an instance.
 */
package util.random

import kotlin.random.Random
import java.io.Serializable

abstract class RandomSource {
    abstract fun nextInt(): Int

    companion object : RandomSource(), Serializable {
        private val default: Random = Random.Default

        override fun nextInt(): Int {
            return default.nextInt()
        }
    }
}
