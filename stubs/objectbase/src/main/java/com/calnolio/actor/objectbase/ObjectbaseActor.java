// Stand-in: an actor whose @ObjectbaseRoot fields persist in one file in the configured directory.
// At start it reads them back if the file is there, then runs afterStartWithinTransaction; each
// time its code has returned, and so at stop, it writes them. An operation that throws reads them
// back, as they were before it. The root fields are set by reflection, so their package must be
// open to this module.
package com.calnolio.actor.objectbase;

import com.calnolio.actor.Actor;
import com.calnolio.actor.annotation.ObjectbaseRoot;
import com.calnolio.actor.async.Promise;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.underthehood.BinaryValueReader;
import com.calnolio.base.scotty.underthehood.BinaryValueWriter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class ObjectbaseActor extends Actor {
    private final ObjectbaseActorConfiguration configuration;
    private final List<Field> roots = new ArrayList<>();
    private boolean loaded;

    protected ObjectbaseActor(ObjectbaseActorConfiguration configuration) {
        super(configuration.actorAddress(), configuration.name());
        this.configuration = configuration;
        for (Class<?> type = getClass(); type != ObjectbaseActor.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(ObjectbaseRoot.class)) {
                    field.setAccessible(true);
                    roots.add(field);
                }
            }
        }
        roots.sort(Comparator.comparingInt(field -> field.getAnnotation(ObjectbaseRoot.class).value()));
    }

    protected Promise<Void> afterStartWithinTransaction() {
        return Promise.okVoid();
    }

    @Override
    protected Promise<Void> afterStart() {
        readRoots();
        loaded = true;
        return super.afterStart().thenAwait(this::afterStartWithinTransaction);
    }

    /**
     * An operation that threw is undone: the file still holds the roots as they were before it.
     */
    @Override
    protected void afterFailedOperation() {
        readRoots();
    }

    private void readRoots() {
        try {
            if (Files.exists(file())) {
                final BinaryValueReader reader = new BinaryValueReader(Files.readAllBytes(file()));
                for (Field root : roots) {
                    root.set(this, reader.readBeamable(Object.class));
                }
            }
        } catch (IOException | RuntimeException | IllegalAccessException e) {
            // An unreadable file leaves the roots as they are: fresh ones at start.
        }
    }

    @Override
    protected void afterRun() {
        if (!loaded) {
            return;
        }
        try {
            final BinaryValueWriter writer = new BinaryValueWriter();
            for (Field root : roots) {
                writer.writeBeamable((Beamable) root.get(this));
            }
            Files.createDirectories(file().getParent());
            Files.write(file(), writer.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Path file() {
        return configuration.directory().path().resolve(configuration.name() + ".objectbase");
    }
}
