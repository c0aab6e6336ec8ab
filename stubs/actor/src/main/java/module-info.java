// Stand-in for the actor library and its in-process stage: actors, promises, API proxies and workers.
module com.calnolio.actor {
    requires transitive com.calnolio.base;
    requires transitive com.calnolio.log;
    exports com.calnolio.actor;
    exports com.calnolio.actor.annotation;
    exports com.calnolio.actor.api;
    exports com.calnolio.actor.async;
    exports com.calnolio.actor.async.observe;
    exports com.calnolio.actor.async.streams;
    exports com.calnolio.actor.underthehood;
    exports com.calnolio.actor.underthehood.reader;
    exports com.calnolio.actor.underthehood.writer;
    exports com.calnolio.actor.worker;
}
