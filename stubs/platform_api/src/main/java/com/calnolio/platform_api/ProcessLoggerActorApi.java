// Stand-in: the client API of the process logger.
package com.calnolio.platform_api;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.annotation.ActorApiId;
import com.calnolio.actor.api.ActorApi;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.api.processlogger.ProcessLogLevel;
import com.calnolio.base.time.LocalDateTime;
import com.calnolio.platform_api.processlogger.ProcessLogItem;

@ActorApiId(vendorId = 779, classId = 6213)
public interface ProcessLoggerActorApi extends ActorApi {
    static ProcessLoggerActorApi of(ActorAddress address) {
        return ActorApi.getOrCreateApi(address, ProcessLoggerActorApi.class, ProcessLoggerActorApiProxy::new);
    }

    Promise<Void> addProcess(String processName);

    Promise<Void> log(String processName, ProcessLogLevel level, String message);

    Promise<Void> log(String processName, ProcessLogLevel level, String message, String details);

    Promise<Void> updateProgress(String processName, String progress);

    Promise<Void> setDebugDetails(String processName, String details);

    Promise<Void> addSubProcess(String processName, String name, LocalDateTime time);

    Promise<Void> stopSubProcess(String processName, LocalDateTime time);

    Promise<Void> stopProcess(String processName, LocalDateTime time);

    Publisher<ProcessLogItem> requestLogEntries(String processName);
}
