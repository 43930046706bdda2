/*
 * Turns a numeric string into a ten-character string derived from a sine.
 */
package tracking;

public interface ValueFormatter {

    ValueFormatter DEFAULT = new ValueFormatter() {
        @Override
        public String format(String param) {
            double we = Double.parseDouble(param) / (double) 10000000000L;
            // For example, input 20000000000 gives we=2 and sin(pi/2)=1.0, which is padded and cut
            // to "1.00000000".
            String value = String.valueOf(Math.sin(Math.PI / we)) + "000000000000000";
            return value.substring(0, 10);
        }
    };

    String format(String param);
}
