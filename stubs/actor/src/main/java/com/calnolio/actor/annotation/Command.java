// Stand-in: gives an API method its operation number; the generated code carries the ids itself.
package com.calnolio.actor.annotation;

public @interface Command {
    int value();
}
