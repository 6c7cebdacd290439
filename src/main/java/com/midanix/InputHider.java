/*
 * Repeatedly prints a backspace and then an asterisk, pausing about a millisecond each time, until
 * another thread sets stopThread.
 */
package com.midanix;

public class InputHider extends Thread {

    volatile boolean stopThread = false;

    public void run() {

        while (stopThread != true) {
            System.out.print("\b*");
            try {
                this.sleep(1);
            }
            catch(InterruptedException ie) {
            }

        }
    }

}
