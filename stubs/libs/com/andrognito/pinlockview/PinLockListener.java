/* Small working replacement for the PinLockView library (com.andrognito.pinlockview, not served by any registry here): callbacks of the PIN keypad. */
package com.andrognito.pinlockview;

public interface PinLockListener {

    /** The typed digits reached the pin length. The receiver decides whether they are right. */
    void onComplete(String pin);

    /** Every digit was deleted. */
    void onEmpty();

    /** A digit was typed or deleted and the pin is not complete nor empty. */
    void onPinChange(int pinLength, String intermediatePin);
}
