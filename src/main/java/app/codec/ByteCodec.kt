/*
 * Converts strings to byte arrays in three ways: it joins an array into one ISO-8859-1 byte array,
 * encodes a map's keys and values as UTF-8, or encodes each array element separately.
 */
package app.codec

import java.nio.charset.Charset

object ByteCodec {
    /**
     * 连接多个字符串并将连接后的字符串使用 iso8859-1 编码为字节数组
     */
    @JvmStatic
    fun joinToLatin1Bytes(ss: Array<String>): ByteArray {
        // An empty array gives zero bytes and a single element skips the builder; for example
        // ["ab","c"] becomes the three bytes of "abc".
        return when (ss.size) {
            0 -> ByteArray(0)
            1 -> ss[0].toByteArray(Charset.forName("ISO_8859_1"))
            else -> {
                // Sums the char counts so the builder is sized once and appends never grow it.
                var totalLength = 0
                for (s in ss) {
                    totalLength += s.length
                }
                val sb = StringBuilder(totalLength)
                for (s in ss) {
                    sb.append(s)
                }
                sb.toString().toByteArray(Charset.forName("ISO_8859_1"))
            }
        }
    }

    /**
     * Map<String, String> 转 Map<ByteArray, ByteArray>
     */
    @JvmStatic
    fun encodeMapToBytes(map: Map<String, String>): Map<ByteArray, ByteArray> {
        // ByteArray keys compare by identity, so lookups in the result work only with the same
        // array instances it holds.
        return map.entries.associate { entry ->
            entry.key.toByteArray(Charsets.UTF_8) to entry.value.toByteArray(Charsets.UTF_8)
        }
    }

    /**
     * 将字符串数组转成 ByteArray 数组
     */
    @JvmStatic
    fun encodeToBytesList(ss: Array<String>): List<ByteArray> {
        val capacity = ss.size
        val byteList = ArrayList<ByteArray>(capacity)
        for (s in ss) {
            // With no argument, Kotlin's toByteArray encodes as UTF-8.
            byteList.add(s.toByteArray())
        }
        return byteList.toList()
    }
}
