// Stand-in: thrown when an element is added under a key that is already taken.
package com.calnolio.base.sugar;

public class DuplicateElementException extends RuntimeException {
    public DuplicateElementException(String message) {
        super(message);
    }
}
