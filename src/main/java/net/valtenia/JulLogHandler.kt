/*
 * Forwards java.util.logging records to TlsLogger, mapping each record's level through
 * LogLevelMapper; flush and close have nothing to release.
 */
package net.valtenia

import java.util.logging.Handler
import java.util.logging.LogRecord

internal object JulLogHandler : Handler() {
    override fun publish(record: LogRecord) {
        TlsLogger.log(record.loggerName, LogLevelMapper.toTlsLevel(record), record.message, record.thrown)
    }

    override fun flush() {}

    override fun close() {}
}
