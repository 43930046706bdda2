package coding.polynomial;

/**
 * The finite field GF(2^m) whose elements are the ints 0 .. size-1, built from a primitive
 * polynomial given as its bit pattern (for example 0x011D, x^8 + x^4 + x^3 + x^2 + 1, with size
 * 256). Addition is XOR; multiplication goes through tables of powers of the generator and their
 * logarithms.
 */
final class GfField {
  private final int size;
  private final int[] exp;
  private final int[] log;
  private final GfPolynomial zero;

  GfField(int primitive, int size) {
    this.size = size;
    this.exp = new int[size];
    this.log = new int[size];
    int x = 1;
    for (int i = 0; i < size; i++) {
      exp[i] = x;
      x <<= 1;
      if (x >= size) {
        x = (x ^ primitive) & (size - 1);
      }
    }
    for (int i = 0; i < size - 1; i++) {
      log[exp[i]] = i;
    }
    zero = new GfPolynomial(this, new int[]{0});
  }

  static int addOrSubtract(int a, int b) {
    return a ^ b;
  }

  GfPolynomial getZero() {
    return zero;
  }

  /** coefficient * x^degree. */
  GfPolynomial buildMonomial(int degree, int coefficient) {
    if (degree < 0) {
      throw new IllegalArgumentException();
    }
    if (coefficient == 0) {
      return zero;
    }
    int[] coefficients = new int[degree + 1];
    coefficients[0] = coefficient;
    return new GfPolynomial(this, coefficients);
  }

  int multiply(int a, int b) {
    if (a == 0 || b == 0) {
      return 0;
    }
    return exp[(log[a] + log[b]) % (size - 1)];
  }

  int inverse(int a) {
    if (a == 0) {
      throw new ArithmeticException("0 has no inverse");
    }
    return exp[size - 1 - log[a]];
  }

  int log(int a) {
    if (a == 0) {
      throw new IllegalArgumentException("log(0)");
    }
    return log[a];
  }
}
