/*
 * Runs DFDLProgram.main end to end and checks what it prints. The compiled sample schema is
 * written to sample/records.bin first. System.out is redirected into a UTF-8 buffer with
 * auto-flush, then restored in finally even if main throws. The output must show alice and carol
 * as XML elements, dave as a JSON field, and the lines "erin,42" and "frank,99".
 */
package com.dalretec.custom.assertions.dfdl.transform;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** DFDLProgram runs the sample files through the precompiled sample schema (compiled once, by TestSupport). */
class DFDLProgramTest {
    @Test
    void parsesTheSampleDataAndUnparsesTheSampleInfoset() throws Exception {
        Files.write(Paths.get("sample/records.bin"), TestSupport.schema());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            DFDLProgram.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        String printed = out.toString("UTF-8");
        assertTrue(printed.contains("<name>alice</name>") && printed.contains("<name>carol</name>"), printed);
        assertTrue(printed.contains("\"name\": \"dave\""), printed);
        assertTrue(printed.contains("erin,42\nfrank,99\n"), printed);
    }
}
