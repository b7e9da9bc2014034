/*
 * Runs as a Robolectric test with no assertions, so its printed output is the point, and it reuses
 * MainActivityTest.start and Reply for setup and calls.
 */
package xyz.nordalio.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example, outside Surefire's default includes: launches MainActivity with a VIEW intent for the link
 * given as -Dlink, plays Dart's side to ask for the initial link and the device meta, and prints both replies.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // Without -Dlink it falls back to the same offer link the deep-link test uses.
        MainActivity activity = MainActivityTest.start(System.getProperty("link", "https://corvia.example/offers/7")).get();
        System.out.println("getInitialLink -> " + Reply.call(activity, "nordalio/deep_link", "getInitialLink", null).value);
        System.out.println("getMeta -> " + Reply.call(activity, "nordalio/client_device_meta", "getMeta", null).value);
    }
}
