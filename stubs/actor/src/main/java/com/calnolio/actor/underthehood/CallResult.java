// Stand-in: what an operation answers: its promise, and how its value is written back.
package com.calnolio.actor.underthehood;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.writer.ReturnValueWriter;

import java.io.IOException;

public record CallResult(Promise<?> promise, ResultWriter<?> writer) {
    public static <T> CallResult of(Promise<T> promise, ResultWriter<T> writer) {
        return new CallResult(promise, writer);
    }

    @FunctionalInterface
    public interface ResultWriter<T> {
        void write(T result, ReturnValueWriter output) throws IOException;
    }
}
