// Stand-in: the field types that beamable definitions name.
package com.calnolio.base.scotty.underthehood;

import java.util.Arrays;
import java.util.stream.Collectors;

public final class Types {
    public static final Type LONG = new Type("long");
    public static final Type STRING = new Type("String");
    public static final Type BOOLEAN = new Type("boolean");

    private Types() {
    }

    public static Type generified(Type raw, Type[] arguments) {
        return new Type(raw.name() + Arrays.stream(arguments).map(Type::name).collect(Collectors.joining(", ", "<", ">")));
    }

    public static Type ofInterface(String name) {
        return new Type(name);
    }

    public static Type nullable(Type type) {
        return new Type(type.name() + "?");
    }
}
