// Stand-in: a URI value such as an app id ("app://authority/path"), compared by its text.
package com.calnolio.base.io;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;

import java.net.URI;
import java.util.Objects;

public final class Uri implements BeamableParticle {
    public static final BeamInfo<Uri> BEAM_INFO = BeamInfo.of(Uri.class, 1, 2);

    public final String value;

    private Uri(String value) {
        URI.create(value);
        this.value = value;
    }

    public static Uri of(String value) {
        return new Uri(value);
    }

    public boolean hasAuthority() {
        return URI.create(value).getAuthority() != null;
    }

    public String authority() {
        return URI.create(value).getAuthority();
    }

    public String path() {
        return Objects.requireNonNullElse(URI.create(value).getPath(), "");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Uri && ((Uri) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
