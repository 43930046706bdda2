/*
 * Checks the app's crypto and network helpers by reversing their output with standard Java APIs.
 * It covers AES hex strings, hex conversion, RSA with a freshly generated key pair, AES in CBC
 * mode with the key reused as IV, gzip and a JSON POST. Each test stands alone, and the POST test
 * runs its own local HTTP server.
 */
package util.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import crypto.AesEncoder;
import crypto.TokenEncryptor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoTest {

    @Test
    public void aesHexRoundTripsAndRejectsAWrongKey() throws Exception {
        String hex = AesCrypto.encryptString("hello tracker", "com.example.app");
        // Two hex digits per byte and 16-byte AES blocks make a whole ciphertext a multiple of 32
        // characters.
        assertEquals(0, hex.length() % 32);
        assertEquals("hello tracker", AesCrypto.decryptHex(hex, "com.example.app"));
        try {
            // The same hex under another key string fails the padding check and throws rather than
            // returning wrong text.
            AesCrypto.decryptHex(hex, "another.key");
            fail("a wrong key must not decrypt");
        } catch (BadPaddingException expected) {
        }
    }

    @Test
    public void hexHelpersAreInverseAndMalformedHexThrows() {
        byte[] bytes = {0, 15, 16, (byte) 0xff};
        // Each byte becomes two lower-case hex digits, 0xff included: 0, 15, 16 and -1 give 00,
        // 0f, 10 and ff.
        assertEquals("000f10ff", AesCrypto.bytesToHex(bytes));
        assertArrayEquals(bytes, AesCrypto.hexToBytes("000f10ff"));
        try {
            // Characters outside hex surface as NumberFormatException.
            AesCrypto.hexToBytes("zz");
            fail("not hex");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void rsaEncryptsForTheHolderOfThePrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The public key goes in as Base64 of its X.509 encoding, without line breaks.
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

        byte[] sealed = Base64.decode(RsaCrypto.encryptRsaBase64("secret".getBytes(StandardCharsets.UTF_8), publicKey), Base64.NO_WRAP);
        // Decrypting with PKCS#1 v1.5 padding and the private key shows the helper pads the same
        // way.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("secret", new String(cipher.doFinal(sealed), StandardCharsets.UTF_8));
        try {
            // A Base64 string that is not an X.509 key makes parsePublicKey throw an unchecked
            // exception.
            RsaCrypto.parsePublicKey("bm90IGEga2V5");
            fail("not an X.509 key");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void aesCbcEncoderUsesTheKeyAsIvAndRefusesEmptyInput() throws Exception {
        String key = "0123456789abcdef";
        String encoded = AesEncoder.encrypt("token-1", key);
        // The output is checked by decrypting with the key's UTF-8 bytes as both AES key and IV,
        // after Base64 decoding without padding or line wraps.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(key.getBytes(StandardCharsets.UTF_8)));
        assertEquals("token-1", new String(cipher.doFinal(Base64.decode(encoded, Base64.NO_PADDING | Base64.NO_WRAP)), StandardCharsets.UTF_8));
        // Empty input gives null, as does a 5-byte key, which matches none of the AES key lengths
        // of 16, 24 or 32 bytes.
        assertNull(AesEncoder.encrypt("", key));
        assertNull(AesEncoder.encrypt("data", "short"));

        // The token helper is checked the same way, with its fixed 16-character key as both key
        // and IV.
        String token = TokenEncryptor.encrypt("app-token");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_16_BYTE_KEY".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("YOUR_16_BYTE_KEY".getBytes(StandardCharsets.UTF_8)));
        assertEquals("app-token", new String(cipher.doFinal(Base64.decode(token, Base64.NO_PADDING | Base64.NO_WRAP)), StandardCharsets.UTF_8));
    }

    @Test
    public void gzipInflatesBackToTheInput() throws Exception {
        byte[] input = "{\"events\":[1,2,3]}".getBytes(StandardCharsets.UTF_8);
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(NetworkUtil.gzip(input)));
        assertArrayEquals(input, readAll(in));
    }

    @Test
    public void postJsonSendsTheBodyAndReturnsTheStatus() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicReference<String> body = new AtomicReference<>();
        AtomicReference<String> type = new AtomicReference<>();
        server.createContext("/track", exchange -> {
            body.set(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            type.set(exchange.getRequestHeaders().getFirst("Content-Type"));
            // Status 202 with a length of -1 sends no response body.
            exchange.sendResponseHeaders(202, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/track";
            // postJson returns the HTTP status itself, here 202.
            assertEquals(202, NetworkUtil.postJson(url, "{\"a\":1}", 2000, 2000));
            assertEquals("{\"a\":1}", body.get());
            assertTrue(type.get().startsWith("application/json"));
        } finally {
            server.stop(0);
        }
        // Nothing listens there any more: the failure is reported as -1.
        assertEquals(-1, NetworkUtil.postJson("http://127.0.0.1:" + server.getAddress().getPort() + "/track", "{}", 500, 500));
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
