/*
 * Checks the process logger actor: each entry operation produces one stream item with a type, a
 * text and additional data, and names must be registered once before use. Recorder subscribes to a
 * process's stream and records what arrives, so a test drives demand through the publisher it is
 * handed. Items logged before or beyond the demand are kept until they are requested. After
 * stopProcess the name stays taken until the stream has delivered its last item and completed, or
 * was cancelled.
 */
package com.calnolio.platform;

import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.async.streams.Subscriber;
import com.calnolio.api.processlogger.ProcessLogLevel;
import com.calnolio.base.time.LocalDateTime;
import com.calnolio.platform_api.ProcessLoggerActorApi;
import com.calnolio.platform_api.processlogger.EntryType;
import com.calnolio.platform_api.processlogger.ProcessLogItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProcessLoggerTest extends PlatformTestBase {
    /**
     * Two times one minute apart; PersistenceTest also uses T1.
     */
    static final LocalDateTime T1 = new LocalDateTime(java.time.LocalDateTime.of(2024, 1, 2, 3, 4)), T2 = new LocalDateTime(java.time.LocalDateTime.of(2024, 1, 2, 3, 5));

    ProcessLoggerActorApi logger() {
        // The address comes from the running platform, so call this again after a restart.
        return ProcessLoggerActorApi.of(platform.processLoggerAddress());
    }

    /** Collects a process's stream and records what it gets. */
    final class Recorder implements Subscriber<ProcessLogItem> {
        /**
         * Fields are filled by the logger's callbacks; tests read publisher right after the
         * constructor, so they rely on handleSubscribe running inside collect.
         */
        final List<ProcessLogItem> items = new ArrayList<>();
        Publisher<ProcessLogItem> publisher;
        boolean completed;
        Failure failure;

        Recorder(String name) {
            // Subscribes on construction; for an unregistered name this sets failure instead of
            // delivering items.
            logger().requestLogEntries(name).collect(this);
        }

        List<String> texts() {
            return items.stream().map(ProcessLogItem::textValue).toList();
        }

        public void handleSubscribe(Publisher<ProcessLogItem> publisher) {
            this.publisher = publisher;
        }

        public void handleNext(ProcessLogItem item) {
            items.add(item);
        }

        public void complete() {
            completed = true;
        }

        public void failure(Failure failure) {
            this.failure = failure;
        }
    }

    @Test
    void everyEntryOperationStreamsItsItemWithTypeTextAndData() {
        final ProcessLoggerActorApi logger = logger();
        await(logger.addProcess("p"));
        await(logger.log("p", ProcessLogLevel.WARNING, "plain"));
        await(logger.log("p", ProcessLogLevel.ERROR, "detailed", "why"));
        await(logger.updateProgress("p", "50%"));
        await(logger.setDebugDetails("p", "debug"));
        await(logger.addSubProcess("p", "sub", T1));
        await(logger.stopSubProcess("p", T2));
        await(logger.stopProcess("p", T2));
        final Recorder recorder = new Recorder("p");
        // Ten is more than the seven items, so all of them arrive and the stream then completes.
        recorder.publisher.request(10);

        // stopSubProcess yields the "FINISHED" text and stopProcess yields "JOB DONE", and both
        // have type FINISHED.
        assertEquals(List.of("plain", "detailed", "50%", "debug", "sub", "FINISHED", "JOB DONE"), recorder.texts());
        assertEquals(List.of(EntryType.LOG_ENTRY, EntryType.LOG_ENTRY, EntryType.PROGRESS, EntryType.DEBUG_DETAILS, EntryType.SUB_PROCESS, EntryType.FINISHED, EntryType.FINISHED),
                recorder.items.stream().map(ProcessLogItem::type).toList());
        final ProcessLogItem plain = recorder.items.get(0), detailed = recorder.items.get(1);
        assertEquals(ProcessLogLevel.WARNING, plain.getAdditionalData(ProcessLogLevel.class));
        assertFalse(plain.hasAdditionalData(String.class));
        assertEquals(ProcessLogLevel.ERROR, detailed.getAdditionalData(ProcessLogLevel.class));
        assertEquals("why", detailed.getAdditionalData(String.class));
        assertFalse(recorder.items.get(2).hasAdditionalData(String.class));
        // subList(4, 7) is sub, FINISHED and JOB DONE, which carry T1, T2 and T2 as their times.
        assertEquals(List.of(T1, T2, T2), recorder.items.subList(4, 7).stream().map(item -> item.getAdditionalData(LocalDateTime.class)).toList());
        assertTrue(recorder.completed);
    }

    @Test
    void addingARegisteredNameAgainIsBadRequestAndKeepsTheProcess() {
        await(logger().addProcess("p"));
        await(logger().log("p", ProcessLogLevel.INFO, "kept"));

        // A second addProcess fails, and the stream then still holds the entry logged before it.
        assertEquals(Failure.Reason.BAD_REQUEST, failure(logger().addProcess("p")).reason());
        final Recorder recorder = new Recorder("p");
        recorder.publisher.request(5);
        assertEquals(List.of("kept"), recorder.texts());
    }

    @Test
    void anUnregisteredNameIsBadRequestAndNothingIsLogged() {
        final ProcessLoggerActorApi logger = logger();
        // Both calls for an unregistered name fail with BAD_REQUEST.
        for (Promise<Void> call : List.of(logger.log("x", ProcessLogLevel.INFO, "a"), logger.stopProcess("x", T1))) {
            assertEquals(Failure.Reason.BAD_REQUEST, failure(call).reason());
        }
        final Recorder unregistered = new Recorder("x");
        // The failure arrived during the constructor, before any request.
        assertEquals(Failure.Reason.BAD_REQUEST, unregistered.failure.reason());
        assertTrue(unregistered.items.isEmpty());
    }

    @Test
    void keptItemsGoAsRequestedLaterOnesWhileDemandLastsAndTheStreamCompletesWithTheLast() {
        final ProcessLoggerActorApi logger = logger();
        await(logger.addProcess("p"));
        await(logger.updateProgress("p", "a"));
        await(logger.updateProgress("p", "b"));
        final Recorder recorder = new Recorder("p");
        // Items "a" and "b" were logged before subscribing; nothing is delivered until demand
        // exists.
        assertTrue(recorder.items.isEmpty());
        recorder.publisher.request(1);
        assertEquals(List.of("a"), recorder.texts());
        // Demand of 3: "b" goes at once, then "c" and "d" as they are logged, and "e" is kept once
        // demand hits zero.
        recorder.publisher.request(3);
        await(logger.updateProgress("p", "c"));
        await(logger.updateProgress("p", "d"));
        await(logger.updateProgress("p", "e"));
        assertEquals(List.of("a", "b", "c", "d"), recorder.texts());

        await(logger.stopProcess("p", T1));
        // "JOB DONE" is kept behind "e", so the stream is not complete yet.
        assertFalse(recorder.completed);
        // Until the kept items are delivered, the stopped name still counts as registered.
        assertEquals(Failure.Reason.BAD_REQUEST, failure(logger.addProcess("p")).reason());
        // Two requests deliver "e" and "JOB DONE", and the stream completes after the last item.
        recorder.publisher.request(2);
        assertEquals(List.of("a", "b", "c", "d", "e", "JOB DONE"), recorder.texts());
        assertTrue(recorder.completed);
        // Completion freed the name, so registering it again now succeeds.
        await(logger.addProcess("p"));
    }

    @Test
    void cancelDropsTheKeptItemsAndFreesTheName() {
        await(logger().addProcess("p"));
        await(logger().updateProgress("p", "a"));
        final Recorder recorder = new Recorder("p");
        // Cancelling drops the kept "a"; the request afterwards delivers nothing.
        recorder.publisher.cancel();
        recorder.publisher.request(5);

        assertTrue(recorder.items.isEmpty());
        // The name is free after cancel even though the process was never stopped.
        await(logger().addProcess("p"));
    }
}
