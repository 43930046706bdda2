/*
 * Represents a polynomial over a Galois field as an int array of coefficients, highest degree
 * first, and supports addition, multiplication, scaling by a monomial and long division. The
 * constructor strips leading zeros, so the first entry is nonzero except in the zero polynomial,
 * which is stored as {0}; isZero, getDegree and getCoefficient all depend on this. Field
 * arithmetic and the zero and monomial values come from GfField, and every binary operation first
 * requires both operands to have equal fields.
 */
package coding.polynomial;

final class GfPolynomial {
  private final int[] coefficients;
  private final GfField field;

  /**
   * Throws on an empty array. For example, {0, 0, 3, 5} becomes {3, 5} with degree 1, and {0, 0}
   * becomes {0}. When nothing is stripped, the caller's array is kept without a copy.
   */
  GfPolynomial(GfField field, int[] coefficients) {
    if (coefficients.length == 0) {
      throw new IllegalArgumentException();
    }
    this.field = field;
    int length = coefficients.length;
    if (length > 1 && coefficients[0] == 0) {
      int i = 1;
      while (i < length && coefficients[i] == 0) {
        i++;
      }
      if (i == length) {
        this.coefficients = new int[]{0};
      } else {
        this.coefficients = new int[length - i];
        System.arraycopy(coefficients, i, this.coefficients, 0, this.coefficients.length);
      }
    } else {
      this.coefficients = coefficients;
    }
  }

  /**
   * The arrays are aligned at their low-degree end. The extra high terms of the longer array are
   * copied unchanged, and the overlapping tail is combined with addOrSubtract. For example,
   * lengths 4 and 2 copy sum[0..1] and combine indices 2 and 3.
   */
  GfPolynomial addPoly(GfPolynomial other) {
    if (!this.field.equals(other.field)) {
      throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }
    // A zero operand returns the other object itself, not a copy.
    if (isZero()) {
      return other;
    }
    if (other.isZero()) {
      return this;
    }
    int[] smaller;
    int[] larger;
    int[] thisCoefficients = this.coefficients;
    int[] otherCoefficients = other.coefficients;
    if (thisCoefficients.length > otherCoefficients.length) {
      larger = thisCoefficients;
      smaller = otherCoefficients;
    } else {
      larger = otherCoefficients;
      smaller = thisCoefficients;
    }
    int[] sum = new int[larger.length];
    int length = larger.length - smaller.length;
    System.arraycopy(larger, 0, sum, 0, length);
    for (int i = length; i < larger.length; i++) {
      sum[i] = GfField.addOrSubtract(smaller[i - length], larger[i]);
    }
    // Rebuilding through the constructor drops leading zeros left when the top terms cancel.
    return new GfPolynomial(this.field, sum);
  }

  /**
   * Long division. Each step scales the divisor so that its leading term matches the remainder's
   * (leading coefficient times the divisor's inverse leading coefficient), adds that monomial to
   * the quotient, and combines the scaled divisor into the remainder with addPoly. The degree
   * drops only because addOrSubtract cancels equal terms. The method returns {quotient,
   * remainder}.
   */
  GfPolynomial[] divideAndRemainder(GfPolynomial other) {
    if (!this.field.equals(other.field)) {
      throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }
    if (other.isZero()) {
      throw new IllegalArgumentException("Divide by 0");
    }
    GfPolynomial quotient = this.field.getZero();
    int degree = other.getDegree();
    int inverseLeading = other.getCoefficient(degree);
    // Inverting once up front lets each step multiply instead of divide.
    inverseLeading = this.field.inverse(inverseLeading);
    GfPolynomial remainder = this;
    while (remainder.getDegree() >= other.getDegree() && !remainder.isZero()) {
      int degreeDifference = remainder.getDegree() - degree;
      int multiply = this.field.multiply(remainder.getCoefficient(remainder.getDegree()), inverseLeading);
      GfPolynomial multiplyByMonomial = other.multiplyByMonomial(degreeDifference, multiply);
      quotient = quotient.addPoly(this.field.buildMonomial(degreeDifference, multiply));
      remainder = remainder.addPoly(multiplyByMonomial);
    }
    return new GfPolynomial[]{quotient, remainder};
  }

  int getCoefficient(int degree) {
    // Storage runs from the highest degree down, so degree d is at index length-1-d. For {3, 5},
    // degree 0 gives 5 and degree 1 gives 3.
    return this.coefficients[(this.coefficients.length - 1) - degree];
  }

  int[] getCoefficients() {
    // Returns the internal array itself, so writing to it changes this polynomial.
    return this.coefficients;
  }

  int getDegree() {
    return this.coefficients.length - 1;
  }

  boolean isZero() {
    // This check is valid only because the constructor keeps the first entry nonzero for every
    // nonzero polynomial.
    return this.coefficients[0] == 0;
  }

  GfPolynomial multiply(GfPolynomial other) {
    if (!this.field.equals(other.field)) {
      throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    } else if (isZero() || other.isZero()) {
      return this.field.getZero();
    } else {
      int[] thisCoefficients = this.coefficients;
      int thisLength = thisCoefficients.length;
      int[] otherCoefficients = other.coefficients;
      int otherLength = otherCoefficients.length;
      // Term i times term j accumulates at index i+j, so lengths 3 and 2 give a product of length
      // 4, which is degree 3.
      int[] product = new int[((thisLength + otherLength) - 1)];
      for (int i = 0; i < thisLength; i++) {
        int coefficient = thisCoefficients[i];
        for (int j = 0; j < otherLength; j++) {
          int index = i + j;
          product[index] = GfField.addOrSubtract(product[index], this.field.multiply(coefficient, otherCoefficients[j]));
        }
      }
      return new GfPolynomial(this.field, product);
    }
  }

  GfPolynomial multiplyByMonomial(int degree, int coefficient) {
    if (degree < 0) {
      throw new IllegalArgumentException();
    } else if (coefficient == 0) {
      return this.field.getZero();
    } else {
      int length = this.coefficients.length;
      // The trailing degree slots stay zero, which shifts every term up. For example, {3, 5} with
      // degree 2 becomes {3c, 5c, 0, 0}.
      int[] product = new int[(degree + length)];
      for (int i = 0; i < length; i++) {
        product[i] = this.field.multiply(this.coefficients[i], coefficient);
      }
      return new GfPolynomial(this.field, product);
    }
  }

  @Override
  public String toString() {
    if (isZero()) {
      return "0";
    }
    StringBuilder stringBuilder = new StringBuilder(getDegree() * 8);
    // Zero terms are skipped. Each coefficient is printed as a power of a using the field's log,
    // and a coefficient of 1 is written out only on the constant term.
    for (int degree = getDegree(); degree >= 0; degree--) {
      int coefficient = getCoefficient(degree);
      if (coefficient != 0) {
        if (coefficient < 0) {
          stringBuilder.append(degree == getDegree() ? "-" : " - ");
          coefficient = -coefficient;
        } else if (stringBuilder.length() > 0) {
          stringBuilder.append(" + ");
        }
        if (degree == 0 || coefficient != 1) {
          int log = this.field.log(coefficient);
          if (log == 0) {
            stringBuilder.append('1');
          } else if (log == 1) {
            stringBuilder.append('a');
          } else {
            stringBuilder.append("a^");
            stringBuilder.append(log);
          }
        }
        if (degree != 0) {
          if (degree == 1) {
            stringBuilder.append('x');
          } else {
            stringBuilder.append("x^");
            stringBuilder.append(degree);
          }
        }
      }
    }
    return stringBuilder.toString();
  }
}
