/*
 * Tests FinanceLibrary's licence, handle and network rules through ExampleLibrary. nativeReturns
 * overrides both native entry points with one fixed code, so each mapping from a native code to a
 * ResultCode can be checked on its own. licenceFailures and handleRules check which code comes
 * back and which LibraryStatus remains afterwards. networkPaths runs against a local CheckServer
 * and a bare HttpServer to check a bad secret, a request type that sends no notification, and a
 * result dropped after mAbortRequest is set.
 */
package com.sensetime.senseid.sdk.common;

import static com.sensetime.senseid.sdk.common.type.LibraryStatus.*;
import static com.sensetime.senseid.sdk.common.type.ResultCode.*;
import static org.junit.Assert.*;

import com.sensetime.senseid.sdk.common.type.ContentType;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;

import server.CheckServer;

@RunWith(RobolectricTestRunner.class)
public class FinanceLibraryTest {
    /** ExampleLibrary whose native side returns this code. */
    static ExampleLibrary nativeReturns(int code) {
        // A null URL works here because the libraries built this way never post.
        return new ExampleLibrary(null, "key", "secret") {
            @Override
            protected int initLicense(String licensePath) {
                return code;
            }

            @Override
            protected int createHandleMethod(String modelPath) {
                return code;
            }
        };
    }

    @Test
    public void licenceFailures() {
        ExampleLibrary library = new ExampleLibrary(null, "key", "secret");
        assertEquals(ERROR_LICENSE_FILE_NOT_FOUND, library.checkLicense(""));
        assertEquals(ERROR_LICENSE_FILE_NOT_FOUND, nativeReturns(-7).checkLicense("l"));
        assertEquals(ERROR_LICENSE_PACKAGE_NAME_MISMATCH, nativeReturns(-14).checkLicense("l"));
        assertEquals(ERROR_LICENSE_EXPIRE, nativeReturns(-15).checkLicense("l"));
        // A refused licence must leave the state at IDLE, not INITIALIZED.
        ExampleLibrary refused = nativeReturns(-4);
        assertEquals(ERROR_CHECK_LICENSE_FAIL, refused.checkLicense("l"));
        assertEquals(IDLE, refused.getLibraryState());
        // From INITIALIZED the state rule wins: the answer is ERROR_WRONG_STATE, not the
        // missing-file result that initLicense would give for "l".
        library.changeLibraryStatus(INITIALIZED);
        assertEquals(ERROR_WRONG_STATE, library.checkLicense("l"));
    }

    @Test
    public void handleRules() throws Exception {
        ExampleLibrary library = new ExampleLibrary(null, "key", "secret");
        String model = File.createTempFile("model", null).getPath();
        // From IDLE, createHandle is refused even for a model file that exists.
        assertEquals(ERROR_WRONG_STATE, library.createHandle(model));
        library.changeLibraryStatus(INITIALIZED);
        assertEquals(ERROR_MODEL_FILE_NOT_FOUND, library.createHandle(model + ".missing"));
        // A failed handle drops the state back to IDLE, so the test sets INITIALIZED again before
        // the next attempt.
        assertEquals(IDLE, library.getLibraryState());
        library.changeLibraryStatus(INITIALIZED);
        assertEquals(OK, library.createHandle(model));
        // Success moves the state to PREPARED.
        assertEquals(PREPARED, library.getLibraryState());
        ExampleLibrary failing = nativeReturns(-8);
        failing.changeLibraryStatus(INITIALIZED);
        assertEquals(ERROR_CHECK_MODEL_FAIL, failing.createHandle(model));
    }

    @Test
    public void networkPaths() throws Exception {
        CheckServer server = new CheckServer("key", "secret");
        // CheckServer answers 401 for the wrong secret, which HttpUtils maps to
        // ERROR_API_KEY_SECRET. check returns it because onNetworkFinished stored it.
        assertEquals(ERROR_API_KEY_SECRET, new ExampleLibrary(server.getUrl(), "key", "wrong").check(new byte[1], 1).getResultCode());
        // requestType 0: no notification, yet the server gets it.
        ExampleLibrary library = new ExampleLibrary(server.getUrl(), "key", "secret");
        library.mAbortRequest = true;
        library.doNetworkCheck(ContentType.SILENT_LIVENESS, 1, 0, "frame");
        // mAbortRequest is still true, so this path leaves it untouched.
        assertTrue(library.mAbortRequest);
        // Polls up to 100 times at 50 ms, about 5 seconds, because the request runs on another
        // thread. The count of 2 is this request plus the 401 request above.
        for (int i = 0; i < 100 && server.getRequestCount() < 2; i++) {
            Thread.sleep(50);
        }
        server.stop();
        assertEquals(2, server.getRequestCount());

        // A stop during a synchronous request drops its result.
        HttpServer stopping = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 in create lets the system pick a free port, which getAddress reads back.
        ExampleLibrary stopped = new ExampleLibrary("http://127.0.0.1:" + stopping.getAddress().getPort() + "/", "key", "secret");
        stopping.createContext("/", exchange -> {
            // Set while check is still waiting for the reply, so the 200 answer arrives after the
            // abort.
            stopped.mAbortRequest = true;
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        stopping.start();
        // ExampleLibrary's notifyNetworkBegin cleared lastResult, so null shows the answer never
        // reached onNetworkFinished.
        assertNull(stopped.check(new byte[1], 1));
        stopping.stop(0);
    }
}
