/*
 * Collects OkHttp logging lines for one exchange into a buffer that each new request line clears,
 * pretty-printing lines that look like JSON. When the END HTTP line arrives it writes the whole
 * block to Logger.debug. Nothing is collected while logging is off.
 */
package app.net;

import logging.Logger;

class HttpLogger implements okhttp3.logging.HttpLoggingInterceptor.Logger {
    private StringBuffer mMessage = new StringBuffer();

    @Override
    public void log(String message) {
        if (!DeviceInfo.getInstance().isLogEnabled()) {
            return;
        }
        if (message.startsWith("--> GET") || message.startsWith("--> POST") || message.startsWith("--> PUT")
                || message.startsWith("--> DELETE") || message.startsWith("--> PATCH")) {
            mMessage.setLength(0);
        }
        if ((message.startsWith("{") && message.endsWith("}")) || (message.startsWith("[") && (message.endsWith("]")))) {
            message = JsonFormatter.formatJson(JsonFormatter.unescape(message));
        }
        mMessage.append(message.concat("\n"));
        if (message.startsWith("<-- END HTTP")) {
            Logger.debug("HTTP", "%s", mMessage);
        }
    }
}
