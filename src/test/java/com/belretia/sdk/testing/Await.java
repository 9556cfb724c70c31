package com.belretia.sdk.testing;

import android.os.Looper;

import com.belretia.sdk.Callback;
import com.belretia.sdk.response.CitrusError;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits in Robolectric tests for answers that Volley delivers on the main looper.
 */
public final class Await {

    private Await() {
    }

    /**
     * One Callback's outcome. It takes any type, so that a lambda passes it to any SDK method.
     */
    @SuppressWarnings("rawtypes")
    public static class Result implements Callback {
        public Object value;
        public CitrusError error;
        public volatile boolean done;

        @Override
        public void success(Object value) {
            this.value = value;
            done = true;
        }

        @Override
        public void error(CitrusError error) {
            this.error = error;
            done = true;
        }

        /** The value, of the type the context wants; fails the test if the call answered with an error. */
        @SuppressWarnings("unchecked")
        public <V> V get() {
            assertNull(error != null ? error.getMessage() : null, error);
            return (V) value;
        }

        /** The error's message; fails the test if the call succeeded. */
        public String errorMessage() {
            assertNotNull("expected an error, got " + value, error);
            return error.getMessage();
        }
    }

    /**
     * Starts the call with a fresh Result and waits (10 s at most) until it has answered, e.g.
     * {@code CitrusUser user = call(cb -> wrapper.getProfileInfo(cb)).get();}
     */
    @SuppressWarnings("rawtypes")
    public static Result call(Consumer<Callback> call) {
        Result result = new Result();
        call.accept(result);
        until(() -> result.done, 10000);
        return result;
    }

    /**
     * Idles the main looper until the condition holds; fails after timeoutMillis.
     */
    public static void until(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer within " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    /**
     * Lets the stand-in's and Volley's threads run for the time.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
