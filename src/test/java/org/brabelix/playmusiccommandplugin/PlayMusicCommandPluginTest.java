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

/** The playmusic command, typed at the stand-in server's console as the README's start does. */
public class PlayMusicCommandPluginTest {

    /** Types "join Steve", then the lines, at the console of the server running the built plug-in. */
    private static String run(String... lines) throws Exception {
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setIn(new SequenceInputStream(Collections.enumeration(Stream.concat(Stream.of("join Steve"), Stream.of(lines))
                .map(line -> new ByteArrayInputStream((line + "\n").getBytes())).toList())));
        System.setOut(new PrintStream(out, true));
        try {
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
}
