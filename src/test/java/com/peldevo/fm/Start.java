package com.peldevo.fm;

import org.junit.Test;

/** The app's start (README): the launcher activity against the stand-ins, printing what its screen shows. */
public class Start extends StandInTest {
    @Test
    public void run() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        waitFor(() -> texts(activity.getWindow().getDecorView()).size() > 0);
        System.out.println("== " + activity.getTitle() + " ==");
        texts(activity.getWindow().getDecorView()).forEach(System.out::println);
    }
}
