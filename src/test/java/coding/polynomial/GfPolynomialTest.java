/*
 * Exercises polynomial arithmetic over GF(256) and its argument checks. Addition is XOR of aligned
 * coefficients, so adding a polynomial to itself gives zero; products, monomial shifts and
 * division with remainder are checked against hand-worked coefficient arrays; invalid operands
 * throw IllegalArgumentException.
 */
package coding.polynomial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class GfPolynomialTest {
    // GF(256) with x^8 + x^4 + x^3 + x^2 + 1, as QR codes use.
    private final GfField field = new GfField(0x011D, 256);

    /**
     * Coefficients are given highest degree first, and leading zeros are dropped: (0, 0, 3, 1)
     * becomes 3x + 1 of degree 1.
     */
    private GfPolynomial poly(int... c) {
        return new GfPolynomial(field, c);
    }

    @Test
    public void arithmeticOverTheField() {
        GfPolynomial a = poly(0, 0, 3, 1);
        assertArrayEquals(new int[]{3, 1}, a.getCoefficients());
        assertEquals(1, a.getDegree());

        GfPolynomial b = poly(2, 5, 7);
        // (0, 3, 1) XOR (2, 5, 7) gives 2, 3^5 = 6, 1^7 = 6.
        assertArrayEquals(new int[]{2, 6, 6}, a.addPoly(b).getCoefficients());
        assertTrue(a.addPoly(a).isZero());

        GfPolynomial product = a.multiply(b);
        // For (3x + 1)(2x^2 + 5x + 7), the x^2 term is 3*5 + 1*2 = 15 ^ 2 = 13, and the x term is
        // 3*7 + 1*5 = 9 ^ 5 = 12.
        assertArrayEquals(new int[]{6, 13, 12, 7}, product.getCoefficients());
        // Multiplying by 2x^2 scales each coefficient by 2 and appends two zeros.
        assertArrayEquals(new int[]{6, 2, 0, 0}, a.multiplyByMonomial(2, 2).getCoefficients());

        // Adding 4 to an exact product of a and b makes division return a as the quotient and 4 as
        // the remainder.
        GfPolynomial[] qr = product.addPoly(poly(4)).divideAndRemainder(b);
        assertArrayEquals(a.getCoefficients(), qr[0].getCoefficients());
        assertArrayEquals(new int[]{4}, qr[1].getCoefficients());
        assertEquals("a^25x + 1", a.toString());
    }

    @Test
    public void illegalOperandsAreRejected() {
        try {
            new GfPolynomial(field, new int[0]);
            fail("empty");
        } catch (IllegalArgumentException expected) {
        }
        try {
            poly(1, 1).divideAndRemainder(poly(0));
            fail("divide by zero");
        } catch (IllegalArgumentException expected) {
        }
        try {
            poly(1).addPoly(new GfPolynomial(new GfField(0x0B, 8), new int[]{1}));
            fail("other field");
        } catch (IllegalArgumentException expected) {
        }
        try {
            poly(1).multiplyByMonomial(-1, 1);
            fail("negative degree");
        } catch (IllegalArgumentException expected) {
        }
        // A monomial with coefficient 0 yields the zero polynomial whatever its degree.
        assertTrue(poly(3).multiplyByMonomial(2, 0).isZero());
    }
}
