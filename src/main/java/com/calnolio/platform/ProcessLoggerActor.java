/*
 * Keeps one LogEntryPublisher per process name in a map and routes every call for that name
 * through it. addProcess must run first for a name; before that, every other operation fails with
 * a badRequest. The log, progress, debug and sub-process calls each wrap their arguments in a
 * ProcessLogItem and go through addEntry, which offers the item to that name's publisher.
 * stopProcess offers a final entry and closes the publisher. requestLogEntries hands out that same
 * publisher as a stream. loadOperations binds each method to an operation id and decodes its
 * arguments in parameter order.
 */
package com.calnolio.platform;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.async.streams.Subscriber;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.actor.underthehood.CallResult;
import com.calnolio.actor.underthehood.DownstreamResult;
import com.calnolio.actor.underthehood.reader.ArgsReader;
import com.calnolio.actor.underthehood.writer.ReturnValueWriter;
import com.calnolio.api.processlogger.ProcessLogLevel;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.base.time.LocalDateTime;
import com.calnolio.platform.runtime._internal.LogEntryPublisher;
import com.calnolio.platform.runtime._processlogger.LogEntryItem;
import com.calnolio.platform.runtime._processlogger.TextItem;
import com.calnolio.platform.runtime._processlogger.TimeItem;
import com.calnolio.platform_api.ProcessLoggerActorApi;
import com.calnolio.platform_api.processlogger.EntryType;
import com.calnolio.platform_api.processlogger.ProcessLogItem;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class ProcessLoggerActor extends Actor implements ProcessLoggerActorApi {


    /**
     * Holds an entry from addProcess until the publisher invokes the removal callback it was built
     * with.
     */
    private final Map<String, LogEntryPublisher> publishers = new HashMap<>();

    public ProcessLoggerActor(ActorAddress actorAddress){
        super(actorAddress, "ProcessLogger actor");
    }

    @Override
    public Promise<Void> addProcess(String processName) {

        // Duplicates are rejected rather than replaced, so an existing publisher and its
        // subscribers stay reachable through the map.
        if(publishers.containsKey(processName)){
            return Promise.failed(Failure.badRequest("Process '"+processName+"' already registered!"))
                    .comment(ProcessLoggerActor.class, "addProcess", "ProcessLoggerActor.java", 44);
        }
        // The callback lets the publisher drop its own map entry; once it has run, the same name
        // can be registered again.
        publishers.put(processName, new LogEntryPublisher(()->publishers.remove(processName)));
        return Promise.okVoid();
    }

    @Override
    public Promise<Void> log(String processName, ProcessLogLevel level, String message) {
        // The three-argument form records no details, so the item carries null.
        return addEntry(processName, new LogEntryItem(level, message, null));
    }

    @Override
    public Promise<Void> log(String processName, ProcessLogLevel level, String message, String details) {
        return addEntry(processName, new LogEntryItem(level, message, details));
    }

    @Override
    public Promise<Void> updateProgress(String processName, String progress) {
        return addEntry(processName, new TextItem(EntryType.PROGRESS, progress));

    }

    @Override
    public Promise<Void> setDebugDetails(String processName, String details) {
        return addEntry(processName, new TextItem(EntryType.DEBUG_DETAILS, details));

    }

    @Override
    public Promise<Void> addSubProcess(String processName, String name, LocalDateTime time) {
        return addEntry(processName, new TimeItem(EntryType.SUB_PROCESS, name, time));
    }

    @Override
    public Promise<Void> stopSubProcess(String processName, LocalDateTime time) {
        // Uses the same FINISHED type as stopProcess, with the label "FINISHED" instead of "JOB
        // DONE"; only the text tells a finished sub-process from a finished process.
        return addEntry(processName, new TimeItem(EntryType.FINISHED, "FINISHED", time));
    }

    @Override
    public Promise<Void> stopProcess(String processName, LocalDateTime time) {
        // This check has to come before the get calls below, which would otherwise dereference
        // null for an unknown name.
        if(!publishers.containsKey(processName)){
            return Promise.failed(notRegisteredFailure(processName))
                    .comment(ProcessLoggerActor.class, "stopProcess", "ProcessLoggerActor.java", 83);
        }
        // The JOB DONE entry is offered while the publisher is still open, and close() runs only
        // afterwards.
        publishers.get(processName).offer(new TimeItem(EntryType.FINISHED, "JOB DONE", time));
        publishers.get(processName).close();
        return Promise.okVoid();
    }

    @Override
    public Publisher<ProcessLogItem> requestLogEntries(String processName) {
        // An unknown name still yields a Publisher; the failure reaches the caller through
        // subscriber.failure once it collects.
        if(!publishers.containsKey(processName)){
            return new FailedPublisher<>(notRegisteredFailure(processName));
        }
        return publishers.get(processName);
    }

    @NotNull
    private Failure notRegisteredFailure(String processName) {
        return Failure.badRequest("No process '" + processName + "' was registered!");
    }

    @NotNull
    private Promise<Void> addEntry(String processName, ProcessLogItem item) {
        if(!publishers.containsKey(processName)){
            return Promise.failed(notRegisteredFailure(processName))
                    .comment(ProcessLoggerActor.class, "addEntry", "ProcessLoggerActor.java", 111);
        }
        publishers.get(processName).offer(item);
        return Promise.okVoid();
    }

    @GeneratedBySuperJava
    @Override
    protected Promise<?> loadOperations(ActorApiContext operationContext) {
        // Each operation id maps to one method. The ArgsReader reads values in the order the
        // method declares its parameters, so callers must write them in that order. The returned
        // promise completes when all registrations do.
        final IListBuilder<Promise<?>> injectedOperations = IListBuilder.<Promise<?>>of();
        injectedOperations.inject(operationContext.injectOperation("779,6213/1", (Object args_) -> {
            ArgsReader args = (ArgsReader) args_;
            return CallResult.of(addProcess(args.readString()), null);
        }));
        injectedOperations.inject(operationContext.injectOperation("779,6213/2", (Object args_) -> {
            ArgsReader args = (ArgsReader) args_;
            return CallResult.of(log(args.readString(), args.readBeamable(com.calnolio.api.processlogger.ProcessLogLevel.class), args.readString()), null);
        }));
        injectedOperations.inject(operationContext.injectOperation("779,6213/3", (Object args_) -> {
            ArgsReader args = (ArgsReader) args_;
            return CallResult.of(log(args.readString(), args.readBeamable(com.calnolio.api.processlogger.ProcessLogLevel.class), args.readString(), args.readString()), null);
        }));
        injectedOperations.inject(operationContext.injectOperation("779,6213/4", (Object args_) -> {
            ArgsReader args = (ArgsReader) args_;
            return CallResult.of(updateProgress(args.readString(), args.readString()), null);
        }));
        injectedOperations.inject(operationContext.injectOperation("779,6213/5", (Object args_) -> {
            ArgsReader args = (ArgsReader) args_;
            return CallResult.of(setDebugDetails(args.readString(), args.readString()), null);
        }));
        injectedOperations.inject(operationContext.injectOperation("779,6213/6", (Object args_) -> {
            ArgsReader args = (ArgsReader) args_;
            return CallResult.of(addSubProcess(args.readString(), args.readString(), args.readBeamableParticle(com.calnolio.base.time.LocalDateTime.BEAM_INFO)), null);
        }));
        injectedOperations.inject(operationContext.injectOperation("779,6213/7", (Object args_) -> {
            ArgsReader args = (ArgsReader) args_;
            return CallResult.of(stopSubProcess(args.readString(), args.readBeamableParticle(com.calnolio.base.time.LocalDateTime.BEAM_INFO)), null);
        }));
        injectedOperations.inject(operationContext.injectOperation("779,6213/8", (Object args_) -> {
            ArgsReader args = (ArgsReader) args_;
            return CallResult.of(stopProcess(args.readString(), args.readBeamableParticle(com.calnolio.base.time.LocalDateTime.BEAM_INFO)), null);
        }));
        // Registered as a downstream instead of a plain operation, so the result is streamed; each
        // ProcessLogItem the publisher emits is written separately with writeBeamable.
        injectedOperations.inject(operationContext.injectDownstream("779,6213/9", (Object args_) -> {
            ArgsReader args = (ArgsReader) args_;
            return DownstreamResult.of(requestLogEntries(args.readString()), (Object _beamableData, Object writer_) -> {
                ProcessLogItem _beamableData$ = (ProcessLogItem) _beamableData;
                ReturnValueWriter writer = (ReturnValueWriter) writer_;
                writer.writeBeamable(_beamableData$);
            });
        }));
        return promiseOfAll(injectedOperations.build());
    }

    /**
     * Publisher that reports the given failure to every subscriber.
     */
    @EnhancedBySuperJava
    private final static class FailedPublisher<T> implements Publisher<T>{

        private final Failure failure;

        private FailedPublisher(Failure failure){
            this.failure = failure;
        }

        @Override
        public void collect(Subscriber<T> subscriber) {
            // No stream exists, so the failure is delivered as soon as a subscriber collects.
            subscriber.failure(failure);
        }

        @Override
        public void request(int amount) {
            // A subscriber has already been failed in collect, so there is nothing to request or
            // cancel; both calls throw.
            throw new UnsupportedOperationException();
        }

        @Override
        public void cancel() {
            throw new UnsupportedOperationException();
        }
    }
}
