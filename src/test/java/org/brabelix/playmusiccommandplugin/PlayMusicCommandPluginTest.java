/*
 * Runs the playmusic plug-in end to end: each test feeds console lines to StandInServer.main
 * through a swapped System.in, captures everything printed to System.out, and compares the whole
 * transcript with one expected string. The run method puts a join of Steve before every script, so
 * the player exists before any command. The played method builds the line an OnlinePlayer prints
 * for a record effect at its fixed position 0 64 0. A "wait" line pauses the input, so time passes
 * between two commands.
 */
package org.brabelix.playmusiccommandplugin;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.util.Collections;
import java.util.stream.Stream;

import org.brabelix.standin.StandInServer;
import org.junit.Test;

/** Each job of the playmusic command, typed at the stand-in server's console as the README's start does. */
public class PlayMusicCommandPluginTest {

    /**
     * The server prints a command's plugin.yml usage each time onCommand returns false, so this
     * text follows each rejected command.
     */
    private static final String USAGE = "/playmusic <player> <disc> [forcestart] [x y z]\n";

    /** Reading this line waits for a little over a second. */
    private static final InputStream WAIT = new InputStream() {
        public int read() {
            try {
                Thread.sleep(1100);
            } catch (InterruptedException e) {
                // Setting the interrupt flag again keeps the interrupt visible to the calling
                // thread.
                Thread.currentThread().interrupt();
            }
            // Returning -1 ends this stream, so SequenceInputStream goes on to the next line's
            // stream only after the sleep.
            return -1;
        }
    };

    /** Types "join Steve", then the lines, at the console of the server running the built plug-in. */
    private static String run(String... lines) throws Exception {
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each line gets its own stream ending in a newline, so the server's readLine sees exactly
        // one command per entry.
        System.setIn(new SequenceInputStream(Collections.enumeration(Stream.concat(Stream.of("join Steve"), Stream.of(lines))
                .map(line -> line.equals("wait") ? WAIT : new ByteArrayInputStream((line + "\n").getBytes())).toList())));
        System.setOut(new PrintStream(out, true));
        try {
            // No "stop" line is sent, so main returns at the end of input, after calling
            // onDisable.
            StandInServer.main(new String[] {"target/classes"});
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        return out.toString();
    }

    private static String played(int record) {
        return "Steve gets RECORD_PLAY " + record + " at 0.0 64.0 0.0\n";
    }

    @Test
    public void startPlaysCatToSteveAtHisPosition() throws Exception {
        assertEquals(played(2257), run("playmusic Steve cat"));
    }

    @Test
    public void playsAtGivenCoordinatesButIgnoresOneOrTwo() throws Exception {
        assertEquals("Steve gets RECORD_PLAY 2258 at 10.0 70.0 -5.0\n", run("playmusic steve BLOCKS 10 70 -5"));
        // One or two trailing numbers are not a full x y z, so the track plays at Steve's
        // position.
        assertEquals(played(2266), run("playmusic Steve 11 10 70"));
        assertEquals(played(2265), run("playmusic Steve ward forcestart 10 70"));
    }

    @Test
    public void skipsPlayWhileTrackRunsUntilItsEnd() throws Exception {
        // The second play comes while cat is still running, so it prints nothing.
        assertEquals(played(2257), run("playmusic Steve cat", "playmusic Steve far"));
        assertEquals(played(0) + played(2260), run("playmusic Steve stop", "wait", "playmusic Steve far"));
    }

    @Test
    public void forcestartAndStopPlayOverRunningTrack() throws Exception {
        assertEquals(played(2257) + played(2260) + "Steve gets RECORD_PLAY 2261 at 1.0 2.0 3.0\n" + played(0),
                run("playmusic Steve cat", "playmusic Steve far forcestart", "playmusic Steve mall forcestart 1 2 3",
                        "playmusic Steve stop"));
    }

    @Test
    public void loginAndWorldChangeForgetTheRunningTrack() throws Exception {
        // A second join and a world change each come before a play that would otherwise be
        // skipped, and all three plays print.
        assertEquals(played(2257) + played(2260) + played(2261),
                run("playmusic Steve cat", "join Steve", "playmusic Steve far", "world Steve", "playmusic Steve mall"));
    }

    @Test
    public void repliesToBadArguments() throws Exception {
        // The four commands give a usage reply for a missing disc, not-found replies for Alex and
        // Wind, and an error for the coordinate "two", each followed by USAGE.
        assertEquals(USAGE + "Player 'Alex' not found\n" + USAGE + "Disc 'Wind' not found\n" + USAGE
                + "Error executing command\n" + USAGE,
                run("playmusic Steve", "playmusic Alex cat", "playmusic Steve Wind", "playmusic Steve cat 1 two 3"));
    }
}
