/*
 * Lets a recycled holder restore its opacity and release what it holds.
 */
package app.flow;

public interface Recyclable {
    void resetAlpha();

    void release();
}
