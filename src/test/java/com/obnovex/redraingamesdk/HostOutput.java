/*
 * Tees standard output so each byte still reaches the console and is also kept, letting tests
 * search the plug-in's lines and wait for lines printed later on other threads; close() must run
 * to put the original stream back.
 */
package com.obnovex.redraingamesdk;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/** The plug-in's lines on standard output, UnitySendMessage's among them, kept as they print. */
final class HostOutput implements AutoCloseable {
    private final PrintStream original = System.out;
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();

    HostOutput() {
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                captured.write(b);
            }
        }, true));
    }

    String text() {
        return captured.toString();
    }

    /** Waits up to ten seconds for the text; true when it came. */
    boolean await(String text) throws InterruptedException {
        // 500 tries of 20 ms make the ten seconds.
        for (int tries = 0; tries < 500 && !text().contains(text); tries++)
            Thread.sleep(20);
        return text().contains(text);
    }

    @Override
    public void close() {
        System.setOut(original);
    }
}
