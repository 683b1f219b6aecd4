/*
 * Runs the conformance runner over one folder of test manifests and checks its report, which is
 * read from what the runner prints to standard output.
 */
package com.zenvatra.conformance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class ConformanceRunnerTest {
	@Test
	public void runsEachManifestOfTheFolderAgainstRdfsInference() throws Exception {
		final PrintStream stdout = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes every println reach the buffer before the buffer is read.
		System.setOut(new PrintStream(printed, true));
		try {
			ConformanceRunner runner = new ConformanceRunner();
			runner.runFolder(new File("src/test/owl-suite/subClassOf"));
			runner.repositoryManager.shutDown();
		} finally {
			// Restoring stdout in finally keeps a failed run from leaving later tests printing
			// into the buffer.
			System.setOut(stdout);
		}
		final String output = printed.toString();
		assertTrue(output, output.startsWith("Processing folder subClassOf"));
		// Splitting on the marker and subtracting one counts its occurrences, one for each
		// manifest started, which is six here.
		assertEquals(output, 6, output.split("start processing:").length - 1);
		assertTrue(output, output.contains("positive test(#Lite):\thttp://www.w3.org/2002/03owlt/subClassOf/Manifest001#test passed."));
		assertTrue(output, output.contains("positive test(#Lite):\thttp://www.w3.org/2002/03owlt/subClassOf/Manifest002#test\t\tFAILED."));
		assertTrue(output, output.contains("negative test:(#Lite):\thttp://www.w3.org/2002/03owlt/subClassOf/Manifest003#test passed."));
		// a negative test passes when any conclusion statement is missing, and fails on an empty conclusion
		assertTrue(output, output.contains("negative test:(#Lite):\thttp://www.w3.org/2002/03owlt/subClassOf/Manifest004#test passed."));
		// Whitespace differs between report lines, here a space before the tabs, so each expected
		// string must match the runner's exact format.
		assertTrue(output, output.contains("negative test:(#Lite):\thttp://www.w3.org/2002/03owlt/subClassOf/Manifest005#test \t\tFAILED."));
		// a manifest of neither type prints its direct types, and the other manifests still run
		assertTrue(output, output.contains("dt= http://www.w3.org/2002/03owlt/testOntology#ConsistencyTest is a SC = http://www.w3.org/2002/03owlt/testOntology#Test which is"));
	}
}
