// Stand-in: where and under which name and address an objectbase actor keeps its file.
package com.calnolio.actor.objectbase;

import com.calnolio.actor.ActorAddress;
import com.calnolio.base.time.LocalTime;
import com.calnolio.file.DirectoryPath;

public record ObjectbaseActorConfiguration(String name, DirectoryPath directory, ActorAddress actorAddress,
                                           LocalTime backupTime, boolean ignoreCorruptDatabaseFile) {

    public static Builder ofFileBased(String name, DirectoryPath directory) {
        return new Builder(new ObjectbaseActorConfiguration(name, directory, ActorAddress.of(name), null, false));
    }

    public static final class Builder {
        private ObjectbaseActorConfiguration configuration;

        private Builder(ObjectbaseActorConfiguration configuration) {
            this.configuration = configuration;
        }

        public Builder withActorAddress(ActorAddress address) {
            final ObjectbaseActorConfiguration c = configuration;
            configuration = new ObjectbaseActorConfiguration(c.name, c.directory, address, c.backupTime, c.ignoreCorruptDatabaseFile);
            return this;
        }

        /**
         * The backup time is only kept.
         */
        public Builder withFixedBackupTime(LocalTime time) {
            final ObjectbaseActorConfiguration c = configuration;
            configuration = new ObjectbaseActorConfiguration(c.name, c.directory, c.actorAddress, time, c.ignoreCorruptDatabaseFile);
            return this;
        }

        public Builder ignoreCorruptDatabaseFile() {
            final ObjectbaseActorConfiguration c = configuration;
            configuration = new ObjectbaseActorConfiguration(c.name, c.directory, c.actorAddress, c.backupTime, true);
            return this;
        }

        public ObjectbaseActorConfiguration done() {
            return configuration;
        }
    }
}
