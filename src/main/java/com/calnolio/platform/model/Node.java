/*
 * Abstract persistent base class giving each object a fixed objectId and a transactional name. A
 * new object takes its id from the current actor, while the reader constructor and $write restore
 * and store objectId and then name, in that order. Field indexes continue after the superclass's
 * count: objectId sits at superFieldCount and name at superFieldCount + 1. For example, if the
 * superclass reports 3 fields, objectId is index 3, name is index 4, and _txn_staticFieldCount
 * returns 5.
 */
package com.calnolio.platform.model;

import com.calnolio.actor.Actor;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentBeamableObject;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.string.Name;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.platform.runtime._internal.YouniversalAppsObjectbaseActor;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public abstract class Node extends PersistentBeamableObject {

    public static final BeamInfo<Node> BEAM_INFO = BeamInfo.ofAbstract(Node.class, 779, 4375);
    private final long objectId;
    private Name name;

    @EnhancedBySuperJava
    protected Node() {
        // Must run inside a YouniversalAppsObjectbaseActor; in any other actor the cast throws
        // ClassCastException.
        objectId = ((YouniversalAppsObjectbaseActor) Actor.current()).nextObjectId();
        BEAM_INFO.validate(this);
    }

    @EnhancedBySuperJava
    Node(long objectId) {
        // Keeps the supplied id and does not draw a new one from the actor.
        this.objectId = objectId;
        BEAM_INFO.validate(this);
    }

    public long objectId() {
        return objectId;
    }

    @NotNull
    public Name name() {
        // Reads go through txn_get rather than the field, so they see the value as held by the
        // transaction layer.
        return (Name) txn_get(1 + superFieldCount);
    }

    public void name(Name name) {
        txn_set(name, 1 + superFieldCount);
    }

    // number of transactional fields declared by the superclasses
    @GeneratedBySuperJava
    private static final int superFieldCount = PersistentBeamableObject._txn_staticFieldCount();

    @GeneratedBySuperJava
    protected Node(BeamableObjectReader reader) throws IOException {
        super(reader);
        // Both values come from the same position in the order $write produced them, so the two
        // sides must change together.
        final ValueReader value = reader.position("objectId");
        objectId = value.readLong();
        name = value.readBeamableParticle(Name.BEAM_INFO);
        reader.validate(this, Node.BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(Node obj, ValueWriter writer) throws IOException {
        writer.writeLong(obj.objectId)
            .writeBeamableParticle((com.calnolio.base.string.Name) obj.txn_get(1 + superFieldCount));
    }

    @GeneratedBySuperJava
    protected static int _txn_staticFieldCount() {
        return 2 + Node.superFieldCount;
    }

    @Override
    @GeneratedBySuperJava
    public Object _getFieldValue(int index) {
        try {
            // Lower indexes belong to the superclass and are passed up unchanged.
            if (index < Node.superFieldCount) {
                return super._getFieldValue(index);
            }
        } catch (IllegalStateException ex) {
            throw passThrough(ex);
        }
        try {
            switch (index - Node.superFieldCount) {
                case 0: {
                    return objectId;
                }
                case 1: {
                    return name;
                }
            }
        } catch (IllegalStateException ex) {
            throw passThrough(ex);
        }
        throw passThrough(new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code"));
    }

    @Override
    @GeneratedBySuperJava
    public void _setFieldValue(int index, Object value) {
        try {
            if (index < Node.superFieldCount) {
                super._setFieldValue(index, value);
                return;
            }
        } catch (IllegalStateException ex) {
            throw passThrough(ex);
        }
        try {
            switch (index - Node.superFieldCount) {
                case 0: {
                    // objectId is final; the set path for index 0 always throws.
                    throw new IllegalStateException("can't change final field 'objectId'");
                }
                case 1: {
                    name = (com.calnolio.base.string.Name) value;
                    return;
                }
            }
        } catch (IllegalStateException ex) {
            throw passThrough(ex);
        }
        throw passThrough(new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code"));
    }

    /**
     * Returns the exception unchanged so that each call site can throw it directly.
     */
    private static IllegalStateException passThrough(IllegalStateException fail) {
        return fail;
    }
}
