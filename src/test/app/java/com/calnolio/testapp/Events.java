package com.calnolio.testapp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the test apps' components did, in order, for the tests to read.
 */
public final class Events {
    public static final List<String> LOG = new CopyOnWriteArrayList<>();

    private Events() {
    }

    static void record(String event) {
        LOG.add(event);
    }
}
