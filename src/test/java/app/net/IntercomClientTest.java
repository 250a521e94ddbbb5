/*
 * Feeds hand-written unit answers, one JSON line each, to the client's handler with its phase set
 * by hand, and checks the handler's return value and the events the callback records.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.PhoneRunner;

/** The rules of the unit's answers: only the current phase's MID counts, RSLT and PORT parse, 11005 ends the reader. */
@RunWith(PhoneRunner.class)
public class IntercomClientTest {
    @Test
    public void onlyTheAnswerOfTheCurrentPhaseCounts() {
        List<String> seen = new ArrayList<>();
        IntercomClient client = new IntercomClient();
        client.setCallback((type, code, param) -> seen.add(type + " " + code));
        client.phase = 1;
        assertEquals(1, client.handleMessage("{\"HEADER\":{\"MID\":\"11002\"},\"BODY\":{\"RSLT\":0,\"OTPASS\":\"1\"}}\n"));
        // A line cut off inside the object raises no event and the handler still returns 1.
        assertEquals(1, client.handleMessage("{\"HEADER\":{\"MID\":\n"));
        assertEquals(1, client.handleMessage("{\"HEADER\":{\"MID\":\"11001\"},\"BODY\":{\"RSLT\":0,\"PORT\":4433,\"SYS\":7}}\n"));
        assertEquals(4433, client.port);
        client.phase = 3;
        // RSLT given as the string "2" still reaches the callback as code 2.
        client.handleMessage("{\"HEADER\":{\"MID\":\"11003\"},\"BODY\":{\"RSLT\":\"2\"}}\n");
        client.phase = 4;
        client.handleMessage("{\"HEADER\":{\"MID\":\"11005\"},\"BODY\":{\"RSLT\":3}}\n");
        // The success answer to 11005 makes the handler return 0, unlike the phase-1 answers
        // above, which return 1.
        assertEquals(0, client.handleMessage("{\"HEADER\":{\"MID\":\"11005\"},\"BODY\":{\"RSLT\":0}}\n"));
        assertEquals(Arrays.asList("NOTIFY_INIT_SUCCESS 0", "NOTIFY_PASS_AUTH_ERROR 2", "NOTIFY_TERMNAME_ERROR 3",
                "NOTIFY_TERMNAME_SUCCESS 0"), seen);
    }
}
