// Stand-in: a log record; only its severities are used.
package com.calnolio.log.records;

public final class LogRecord {
    private LogRecord() {
    }

    public enum Severity {
        INFO, WARNING, RED_FLAG
    }
}
