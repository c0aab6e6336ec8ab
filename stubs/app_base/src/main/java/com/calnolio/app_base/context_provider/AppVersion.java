// Stand-in: an app version major.minor.patch, ordered by its numbers.
package com.calnolio.app_base.context_provider;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

import java.util.Comparator;

public record AppVersion(int major, int minor, int patch) implements DeeplyImmutableBeamable, Comparable<AppVersion> {
    public static final BeamInfo<AppVersion> BEAM_INFO = BeamInfo.of(AppVersion.class, 1, 30);

    public static AppVersion of(int major, int minor, int patch) {
        return new AppVersion(major, minor, patch);
    }

    @Override
    public int compareTo(AppVersion other) {
        return Comparator.comparingInt(AppVersion::major).thenComparingInt(AppVersion::minor)
                .thenComparingInt(AppVersion::patch).compare(this, other);
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
