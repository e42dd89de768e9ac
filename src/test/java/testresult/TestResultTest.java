/*
 * Tests a TestResult class that runs junit.framework TestCases, counts runs, keeps failures and
 * errors in separate lists, and tells a TestListener of each event. Three anonymous TestCases
 * pass, fail through fail(), and throw an IllegalStateException. The listener records each event
 * as a string, so the expected list fixes the order for every test: start, then a failure or error
 * if any, then end.
 */
package testresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.minerex.smartvillage.TestSupport;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestListener;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestResultTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @org.junit.Test
    public void recordsFailuresAndErrorsApartCountsRunsAndTellsListeners() {
        TestCase passes = new TestCase("passes") {
            @Override
            protected void runTest() {
            }
        };
        TestCase fails = new TestCase("fails") {
            @Override
            protected void runTest() {
                // fail throws AssertionFailedError, which must land in failures, with the listener
                // given its message.
                fail("expected 1");
            }
        };
        IllegalStateException broken = new IllegalStateException("broken");
        TestCase errs = new TestCase("errs") {
            @Override
            protected void runTest() {
                // Any other Throwable counts as an error, and the very same exception object must
                // be kept.
                throw broken;
            }
        };
        List<String> told = new ArrayList<>();
        TestResult result = new TestResult();
        result.addListener(new TestListener() {
            public void startTest(Test test) { told.add("start " + test); }
            public void endTest(Test test) { told.add("end " + test); }
            public void addFailure(Test test, AssertionFailedError e) { told.add("failure " + test + ": " + e.getMessage()); }
            public void addError(Test test, Throwable e) { told.add("error " + test + ": " + e.getMessage()); }
        });

        result.run(passes);
        result.run(fails);
        result.run(errs);

        // runCount counts all three tests, including the one that failed and the one that threw.
        assertEquals(3, result.runCount);
        assertEquals(1, result.failures.size());
        assertSame(fails, result.failures.get(0).failedTest());
        assertEquals(1, result.errors.size());
        assertSame(errs, result.errors.get(0).failedTest());
        assertSame(broken, result.errors.get(0).thrownException());
        // Each TestCase's own toString is used on both sides, so the expected strings match
        // whatever form it gives.
        String p = passes.toString(), f = fails.toString(), e = errs.toString();
        // The passing test gets only start and end; the other two get their failure or error
        // between those.
        assertEquals(List.of("start " + p, "end " + p,
                "start " + f, "failure " + f + ": expected 1", "end " + f,
                "start " + e, "error " + e + ": broken", "end " + e), told);
    }
}
