// Stand-in: a time of day.
package com.calnolio.base.time;

public record LocalTime(int hour, int minute, int second) {
    public static LocalTime of(int hour, int minute, int second) {
        return new LocalTime(hour, minute, second);
    }
}
