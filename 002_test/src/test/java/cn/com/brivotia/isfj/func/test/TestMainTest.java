/*
 * Tests run TestMain's console menu by swapping System.in and System.out, feeding it
 * space-separated choices and counting exact occurrences of text in what it prints. Parameterized
 * cases pair a menu entry's input with "text*count" items, while the plain tests check redraws,
 * exits and re-prompts.
 */
package cn.com.brivotia.isfj.func.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Drives the console program through standard input, with the config file it ships with.
 */
class TestMainTest {
    /**
     * Printed each time the top menu is drawn, so its count tells how often the program returned
     * there.
     */
    private static final String TOP_MENU = "ISFJ API Func Test";

    /** Runs TestMain on the given lines (space-separated), then the end of input. */
    private static String run(String lines) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Each space becomes a newline so every token is read as one line; the added newline ends
        // the last line, after which the stream is at end of input.
        System.setIn(new ByteArrayInputStream(lines.replace(' ', '\n').concat("\n").getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            TestMain.main(new String[] { "isecfunc.properties" });
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return buffer.toString("UTF-8");
    }

    private static int count(String output, String text) {
        // The limit -1 keeps trailing empty pieces, so pieces minus one is the count: "a X b X"
        // split on "X" gives ["a ", " b ", ""], so 2; quoting keeps the dots in an OID literal.
        return output.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    @ParameterizedTest(name = "menu {0}")
    @CsvSource(delimiter = '|', value = {
            "1  | 1 1 1024 0         | gen 1024 bits rsa key pair ok*1",
            "2  | 2 1 2 0            | gen sm2 key pair ok*2",
            "3  | 3 1 0              | key ok！*5",
            "4  | 4 1 2 0            | SM3 Hash: *1; Hash: *6",
            "5  | 5 1 2 0            | HMACSM3 Hmac: *1; Hmac: *6",
            "6  | 6 1 1024 2 1024 0  | Mode Encrypt and Decrypt Success!*2",
            "7  | 7 1 1024 0         | P7 EnvelopeData and Open Success!*5",
            "8  | 8 1 1024 2 1024 0  | RSA P10:*10; p10 subject: C=CN,CN=test,O=INFOSEC Technologies*1",
            "9  | 9 1 1024 0         | RSA Raw Verify Result: true*5",
            "10 | 10 1 1024 2 1024 0 | Detached Verify Result: true*10",
            "11 | 11 1 0             | SM2 Encrypt and Decrypt Success!*1",
            "12 | 12 1 0             | P7 EnvelopeData and Open Success!*1",
            "13 | 13 1 0             | SM2 KeyExchange Success!*1",
            "14 | 14 1 2 0           | SM2 P10:*2; p10 alg: 1.2.156.10197.1.501*1",
            "15 | 15 1 0             | SM2 Raw Verify Result: true*1",
            "16 | 16 1 2 0           | SM2 Attached Verify Result: true*1; SM2 Detached Verify Result: true*1; cert = *2",
            "17 | 17 1 2 0           | Encrypt and Decrypt Success!*19; CMAC: *4; SM4 ANSI X9.19 MAC: *1",
    })
    void menuEntryPrintsItsResults(int entry, String input, String expected) throws Exception {
        String output = run(input);
        for (String item : expected.split("; ")) {
            // The count follows the last star: "gen sm2 key pair ok*2" expects that text twice.
            int star = item.lastIndexOf('*');
            assertEquals(Integer.parseInt(item.substring(star + 1)), count(output, item.substring(0, star)),
                    item + " in\n" + output);
        }
        assertFalse(output.contains("ERROR"), output);
    }

    @Test
    void unknownChoicesRedrawTheMenu() throws Exception {
        // The top menu shows 5 times: at start, after each of 99, abc and -5, and after 0 leaves
        // sub-menu 4; the unknown 7 redraws that sub-menu.
        String output = run("99 abc -5 4 7 0");
        assertEquals(5, count(output, TOP_MENU));
        assertEquals(2, count(output, " 1 SM3 HASH Test"));
    }

    @Test
    void zeroReturnsAndEndOfInputEndsTheProgram() throws Exception {
        // The second 0 ends the program, so the trailing 1 is never read and no hash runs.
        String output = run("4 0 0 1");
        assertEquals(2, count(output, TOP_MENU));
        assertEquals(0, count(output, "Hash: "));
        // the end of input leaves the sub-menu, then the program
        output = run("4");
        assertEquals(2, count(output, TOP_MENU));
    }

    @Test
    void keyLengthIsAskedAgainUntilItIsOneOffered() throws Exception {
        // Both "abc" and 512 are refused, so the prompt appears three times before 1024 is taken.
        String output = run("1 1 abc 512 1024 0");
        assertEquals(3, count(output, "Please Input the Key Length"));
        assertEquals(1, count(output, "gen 1024 bits rsa key pair ok"));
    }
}
