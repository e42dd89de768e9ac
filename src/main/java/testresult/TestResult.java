/*
 * Collects the outcome of running JUnit tests and forwards each event to registered listeners. run
 * calls startTest, then runs the test through runProtected, then calls endTest. runProtected sorts
 * what the test throws into failures or errors. runCount, the failure and error lists, and the
 * listener list are changed under the object's lock. Listeners are called on a snapshot copy, so
 * one can be added while events are being delivered.
 */
package testresult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.*;

/**
 * 执行测试用例后，得到的结果。
 */
public class TestResult {
    protected List<TestFailure> failures;
    protected List<TestFailure> errors;
    protected List<TestListener> listeners;
    protected int runCount;
    /**
     * Only read in this class; nothing here sets it to true.
     */
    private boolean stopped;

    public TestResult() {
        this.failures = new ArrayList();
        this.errors = new ArrayList();
        this.listeners = new ArrayList();
        this.runCount = 0;
        this.stopped = false;
    }

    @SuppressWarnings("unchecked")
    private synchronized List<TestListener> copyListeners() {
        List copy = new ArrayList();
        copy.addAll(this.listeners);
        return copy;
    }

    public void endTest(Test test) {
        Iterator it = copyListeners().iterator();

        while (it.hasNext()) {
            TestListener each = (TestListener) it.next();
            each.endTest(test);
        }

    }

    /**
     * Records the failure and notifies listeners while still holding the lock, so the list update
     * and the notifications are not interleaved with another addFailure or addError.
     */
    public synchronized void addFailure(Test test, AssertionFailedError t) {
        this.failures.add(new TestFailure(test, t));
        Iterator it = copyListeners().iterator();

        while (it.hasNext()) {
            TestListener each = (TestListener) it.next();
            each.addFailure(test, t);
        }

    }

    /**
     * An AssertionFailedError counts as a failure and any other Throwable counts as an error.
     * ThreadDeath is rethrown so that stopping the thread is not swallowed as a test error.
     */
    public void runProtected(Test test, Protectable p) {
        try {
            p.protect();
        } catch (AssertionFailedError failure) {
            this.addFailure(test, failure);
        } catch (ThreadDeath threadDeath) {
            throw threadDeath;
        } catch (Throwable t) {
            this.addError(test, t);
        }

    }

    public synchronized void addError(Test test, Throwable t) {
        this.errors.add(new TestFailure(test, t));
        Iterator it = copyListeners().iterator();

        while (it.hasNext()) {
            TestListener each = (TestListener) it.next();
            each.addError(test, t);
        }

    }

    /**
     * runBare runs the test's setUp, test and tearDown. The protected wrapper ensures endTest is
     * still reached when it throws.
     */
    protected void run(final TestCase test) {
        this.startTest(test);
        this.runProtected(test, new Protectable() {
            @Override
            public void protect() throws Throwable {
                test.runBare();
            }
        });
        this.endTest(test);
    }

    public synchronized void addListener(TestListener listener) {
        this.listeners.add(listener);
    }

    public synchronized boolean isStopped() {
        return this.stopped;
    }

    /**
     * countTestCases is called outside the lock and only the addition is synchronized. A suite
     * reporting 5 cases adds 5 to runCount.
     */
    public void startTest(Test test) {
        int count = test.countTestCases();
        synchronized (this) {
            this.runCount += count;
        }

        Iterator it = copyListeners().iterator();

        while (it.hasNext()) {
            TestListener each = (TestListener) it.next();
            each.startTest(test);
        }

    }

}
