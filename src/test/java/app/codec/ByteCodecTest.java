/*
 * Pins down ByteCodec's three encoders: joining strings into one Latin-1 byte array, and encoding
 * a string array or a string map into UTF-8 byte arrays.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ByteCodecTest {

    @Test
    public void joinsAndEncodes() {
        assertArrayEquals("abcde".getBytes(StandardCharsets.ISO_8859_1), ByteCodec.joinToLatin1Bytes(new String[]{"ab", "cde"}));
        // An empty array joins to an empty byte array rather than failing.
        assertArrayEquals(new byte[0], ByteCodec.joinToLatin1Bytes(new String[0]));
        // One byte per char; a char outside Latin-1 becomes '?'.
        assertArrayEquals(new byte[]{(byte) 0xe9, '?'}, ByteCodec.joinToLatin1Bytes(new String[]{"\u00e9\u20ac"}));

        List<byte[]> list = ByteCodec.encodeToBytesList(new String[]{"x", "\u20ac"});
        assertEquals(2, list.size());
        assertArrayEquals("\u20ac".getBytes(StandardCharsets.UTF_8), list.get(1));

        // The map's keys are byte arrays, which compare by identity, so the single entry is read
        // by iterating instead of by lookup; its value é becomes its two UTF-8 bytes.
        Map<byte[], byte[]> map = ByteCodec.encodeMapToBytes(Collections.singletonMap("k", "\u00e9"));
        Map.Entry<byte[], byte[]> entry = map.entrySet().iterator().next();
        assertArrayEquals("k".getBytes(StandardCharsets.UTF_8), entry.getKey());
        assertArrayEquals(new byte[]{(byte) 0xc3, (byte) 0xa9}, entry.getValue());
    }
}
