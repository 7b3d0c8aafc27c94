/*
 * Checks by reflection that eight classes each expose the same static helpers. getbtdetail fetches
 * a URL and returns the body bytes, readFromFile reads a whole file or a byte range, and
 * inputStreamToByte turns a stream into bytes. Every class in CARRIERS is run through one set of
 * inputs, with its simple name as the assertion message, so a failure names the copy that differs.
 * A local HTTP server and a temporary file supply fixed inputs.
 */
package find.headphone.headset.bluetooth.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import find.headphone.headset.bluetooth.device.ActivityScreen.CALBTInfoActivity;
import find.headphone.headset.bluetooth.device.ActivityScreen.CALBTPairDeviceActivity;
import find.headphone.headset.bluetooth.device.Adapter.HistoryBtDevicesAdapter;
import find.headphone.headset.bluetooth.device.Adapter.PairBtDeviceAdapter;
import find.headphone.headset.bluetooth.device.Adapter.ScanBtDevicesAdapter;
import find.headphone.headset.bluetooth.device.Fragments.CALBluetoothDetectorFragments;
import find.headphone.headset.bluetooth.device.Fragments.CALBluetoothHistoryFragment;
import find.headphone.headset.bluetooth.device.Fragments.CALScannerFragmens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The helpers that eight classes carry, each copy held to the same rules. */
public class HelpersTest {
    /**
     * Adding a class here puts its copies through both tests. Each needs public static methods
     * with exactly these signatures, or getMethod throws.
     */
    private static final Class<?>[] CARRIERS = {CALBTInfoActivity.class, CALBTPairDeviceActivity.class,
            HistoryBtDevicesAdapter.class, PairBtDeviceAdapter.class, ScanBtDevicesAdapter.class,
            CALBluetoothDetectorFragments.class, CALBluetoothHistoryFragment.class, CALScannerFragmens.class};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void getbtdetailReturnsBodyOnlyOn200() throws Exception {
        byte[] body = "detail".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back through getAddress before
        // the URLs are built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            for (Class<?> carrier : CARRIERS) {
                Method get = carrier.getMethod("getbtdetail", String.class);
                assertArrayEquals(carrier.getSimpleName(), body, (byte[]) get.invoke(null, base + "/ok"));
                // A non-200 status and a string that is not a URL must both give null rather than
                // throw.
                assertNull(carrier.getSimpleName(), get.invoke(null, base + "/missing"));
                assertNull(carrier.getSimpleName(), get.invoke(null, "not a url"));
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void readFromFileReadsWholeOrRangeAndRefusesTheRest() throws Exception {
        File file = folder.newFile("data.bin");
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            // Each byte holds its own index, so any shifted or truncated read fails the array
            // comparison.
            data[i] = (byte) i;
        }
        Files.write(file.toPath(), data);
        String path = file.getPath();
        byte[] last10 = new byte[10];
        System.arraycopy(data, 90, last10, 0, 10);
        for (Class<?> carrier : CARRIERS) {
            Method read = carrier.getMethod("readFromFile", String.class, int.class, int.class);
            String name = carrier.getSimpleName();
            // Offset 0 with length -1 reads the whole file. Offset 90 with length 10 ends exactly
            // at byte 100, the file's end.
            assertArrayEquals(name, data, (byte[]) read.invoke(null, path, 0, -1));
            assertArrayEquals(name, last10, (byte[]) read.invoke(null, path, 90, 10));
            // 90 + 11 = 101 runs past the 100-byte file and must give null. So must length -1 with
            // a non-zero offset, a negative offset, length 0, a null path and a missing file.
            assertNull(name, read.invoke(null, path, 90, 11));
            assertNull(name, read.invoke(null, path, 1, -1));
            assertNull(name, read.invoke(null, path, -1, 5));
            assertNull(name, read.invoke(null, path, 0, 0));
            assertNull(name, read.invoke(null, null, 0, 5));
            assertNull(name, read.invoke(null, path + ".none", 0, 5));
            // The (Object) cast passes one null argument; a bare null would be taken as the whole
            // argument array.
            assertNull(name, carrier.getMethod("inputStreamToByte", InputStream.class).invoke(null, (Object) null));
        }
    }
}
