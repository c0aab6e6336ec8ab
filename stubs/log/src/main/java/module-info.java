// Stand-in for the log library: the severities of admin log records.
module com.calnolio.log {
    exports com.calnolio.log.records;
}
