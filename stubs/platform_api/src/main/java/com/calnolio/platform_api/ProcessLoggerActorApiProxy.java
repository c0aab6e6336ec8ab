// Stand-in: the proxy of ProcessLoggerActorApi, calling the process logger's operation ids ("779,6213/…").
package com.calnolio.platform_api;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.underthehood.AbstractActorApiProxy;
import com.calnolio.actor.underthehood.writer.ArgsWriter;
import com.calnolio.api.processlogger.ProcessLogLevel;
import com.calnolio.base.time.LocalDateTime;
import com.calnolio.platform_api.processlogger.ProcessLogItem;

final class ProcessLoggerActorApiProxy extends AbstractActorApiProxy implements ProcessLoggerActorApi {
    ProcessLoggerActorApiProxy(ActorAddress targetAddress) {
        super(targetAddress);
    }

    private static ArgsWriter args(Object args) {
        return (ArgsWriter) args;
    }

    @Override
    public Promise<Void> addProcess(String processName) {
        return call("779,6213/1", a -> args(a).writeString(processName), null);
    }

    @Override
    public Promise<Void> log(String processName, ProcessLogLevel level, String message) {
        return call("779,6213/2", a -> args(a).writeString(processName).writeBeamable(level).writeString(message), null);
    }

    @Override
    public Promise<Void> log(String processName, ProcessLogLevel level, String message, String details) {
        return call("779,6213/3", a -> args(a).writeString(processName).writeBeamable(level).writeString(message).writeString(details), null);
    }

    @Override
    public Promise<Void> updateProgress(String processName, String progress) {
        return call("779,6213/4", a -> args(a).writeString(processName).writeString(progress), null);
    }

    @Override
    public Promise<Void> setDebugDetails(String processName, String details) {
        return call("779,6213/5", a -> args(a).writeString(processName).writeString(details), null);
    }

    @Override
    public Promise<Void> addSubProcess(String processName, String name, LocalDateTime time) {
        return call("779,6213/6", a -> args(a).writeString(processName).writeString(name).writeBeamableParticle(time), null);
    }

    @Override
    public Promise<Void> stopSubProcess(String processName, LocalDateTime time) {
        return call("779,6213/7", a -> args(a).writeString(processName).writeBeamableParticle(time), null);
    }

    @Override
    public Promise<Void> stopProcess(String processName, LocalDateTime time) {
        return call("779,6213/8", a -> args(a).writeString(processName).writeBeamableParticle(time), null);
    }

    @Override
    public Publisher<ProcessLogItem> requestLogEntries(String processName) {
        return downstream("779,6213/9", a -> args(a).writeString(processName));
    }
}
