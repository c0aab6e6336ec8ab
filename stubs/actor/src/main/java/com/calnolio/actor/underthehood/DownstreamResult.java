// Stand-in: what a downstream operation answers: the publisher of its items and their writer.
package com.calnolio.actor.underthehood;

import com.calnolio.actor.async.streams.Publisher;

import java.io.IOException;

public record DownstreamResult(Publisher<?> publisher, ItemWriter writer) {
    public static DownstreamResult of(Publisher<?> publisher, ItemWriter writer) {
        return new DownstreamResult(publisher, writer);
    }

    @FunctionalInterface
    public interface ItemWriter {
        void write(Object item, Object writer) throws IOException;
    }
}
