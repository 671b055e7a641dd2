/*
 * Checks that AndroidMultiPartEntity.CountingOutputStream passes on every byte it is given. The
 * same entity is written once straight into a buffer and once through the wrapper, and the two
 * outputs must match byte for byte.
 */
package com.belbetix.fusefm.Volley;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class AndroidMultiPartEntityTest {
    @Test
    public void bodyWrittenThroughTheCountingStreamReachesTheStreamWhole() throws Exception {
        AndroidMultiPartEntity entity = new AndroidMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "b0undary", StandardCharsets.UTF_8);
        entity.addPart("name", new StringBody("Riverside Radio", StandardCharsets.UTF_8));
        ByteArrayOutputStream direct = new ByteArrayOutputStream(), counted = new ByteArrayOutputStream();
        entity.writeTo(direct);
        entity.writeTo(new AndroidMultiPartEntity.CountingOutputStream(counted));
        // The text must end with the value, CRLF and the boundary closed by two trailing dashes,
        // so the final terminator came through too.
        assertTrue(counted.toString("UTF-8").contains("name=\"name\"\r\n\r\nRiverside Radio\r\n--b0undary--"));
        assertArrayEquals(direct.toByteArray(), counted.toByteArray());
    }
}
