// Stand-in for the shared app library: English texts and language tags.
module com.calnolio.app_shared_common {
    requires transitive com.calnolio.base;
    exports com.calnolio.document.locale;
}
