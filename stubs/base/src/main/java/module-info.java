// Stand-in for the base library: collections, values, time, and the scotty serialization.
module com.calnolio.base {
    exports com.calnolio.base.superjava;
    exports com.calnolio.base.sugar;
    exports com.calnolio.base.string;
    exports com.calnolio.base.io;
    exports com.calnolio.base.time;
    exports com.calnolio.base.collection.iterate;
    exports com.calnolio.base.collection.list;
    exports com.calnolio.base.collection.map;
    exports com.calnolio.base.collection.set;
    exports com.calnolio.base.scotty;
    exports com.calnolio.base.scotty.underthehood;

    uses com.calnolio.base.scotty.underthehood.ScottysAgent;
}
