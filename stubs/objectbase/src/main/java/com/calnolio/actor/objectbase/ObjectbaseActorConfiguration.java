// Stand-in: where and under which name and address an objectbase actor keeps its file.
package com.calnolio.actor.objectbase;

import com.calnolio.actor.ActorAddress;
import com.calnolio.base.time.LocalTime;
import com.calnolio.file.DirectoryPath;

public record ObjectbaseActorConfiguration(String name, DirectoryPath directory, ActorAddress actorAddress) {

    public static Builder ofFileBased(String name, DirectoryPath directory) {
        return new Builder(new ObjectbaseActorConfiguration(name, directory, null));
    }

    public static final class Builder {
        private ObjectbaseActorConfiguration configuration;

        private Builder(ObjectbaseActorConfiguration configuration) {
            this.configuration = configuration;
        }

        public Builder withActorAddress(ActorAddress address) {
            configuration = new ObjectbaseActorConfiguration(configuration.name, configuration.directory, address);
            return this;
        }

        /**
         * The backup time is not used.
         */
        public Builder withFixedBackupTime(LocalTime time) {
            return this;
        }

        /**
         * An unreadable file always gives fresh roots.
         */
        public Builder ignoreCorruptDatabaseFile() {
            return this;
        }

        public ObjectbaseActorConfiguration done() {
            return configuration;
        }
    }
}
