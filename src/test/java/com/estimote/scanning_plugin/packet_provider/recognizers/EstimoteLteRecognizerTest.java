/*
 * Checks which adverts EstimoteLteRecognizer accepts. Full-length frames with 00 or 10 after 9AFE
 * and FF in all three trailing bytes pass. A flags-only record, a shorter frame, 01 after 9AFE, or
 * 00 in the first or last trailing byte are refused.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers;

import static com.estimote.scanning_plugin.packet_provider.parsers.EstimoteLteParserTest.result;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetix.fusefm.AppTestBase;

import org.junit.Test;

public class EstimoteLteRecognizerTest extends AppTestBase {
    private static final String ID = "00000000000000000000000000000000";

    @Test
    public void recognizesOnlyFrameTypeZeroWithBothVersionsAllOnes() {
        EstimoteLteRecognizer recognizer = new EstimoteLteRecognizer();
        assertTrue(recognizer.recognize(result("17169AFE00" + ID + "FFFFFF")));
        assertTrue(recognizer.recognize(result("17169AFE10" + ID + "FFFFFF")));
        assertFalse(recognizer.recognize(result("020106")));
        // The length 0x16 is 22, one byte short of the 23-byte frame, matching its two trailing
        // bytes, and such a frame is refused.
        assertFalse(recognizer.recognize(result("16169AFE00" + ID + "FFFF")));
        assertFalse(recognizer.recognize(result("17169AFE01" + ID + "FFFFFF")));
        assertFalse(recognizer.recognize(result("17169AFE00" + ID + "00FFFF")));
        assertFalse(recognizer.recognize(result("17169AFE00" + ID + "FFFF00")));
    }
}
