// Stand-in: the target, operation id and arguments of an observe call.
package com.calnolio.actor.underthehood;

import com.calnolio.actor.ActorAddress;

public record ObserveCallParameters(ActorAddress targetAddress, String operationId, AbstractApiProxy.ArgsWriting args) {
}
