/*
 * Checks how XStackTraceFormatter renders frames. An empty array gives null, one frame gives a
 * single indented line, and several frames give a header line followed by tree-style rows.
 */
package com.cl.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class XStackTraceFormatterTest {

    @Test
    public void formatsNoneOneOrATreeOfFrames() {
        XLogFormatter<StackTraceElement[]> formatter = new XStackTraceFormatter();
        StackTraceElement a = new StackTraceElement("A", "run", "A.java", 1);
        StackTraceElement b = new StackTraceElement("B", "call", "B.java", 2);
        StackTraceElement c = new StackTraceElement("C", "main", "C.java", 3);
        // An empty array yields null, not an empty string.
        assertNull(formatter.format(new StackTraceElement[0]));
        // A single frame gets a tab and a dash, with no header line.
        assertEquals("\t-A.run(A.java:1)", formatter.format(new StackTraceElement[]{a}));
        // With three frames, the header "stackTrace:" is followed by two spaces. Every frame
        // except the last is drawn with ├ and the last with └, each on its own tab-indented line.
        assertEquals("stackTrace:  \n\t├ A.run(A.java:1)\n\t├ B.call(B.java:2)\n\t└ C.main(C.java:3)",
                formatter.format(new StackTraceElement[]{a, b, c}));
    }
}
