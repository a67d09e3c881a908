/*
 * Tests TasteDevice against a socat pseudo-terminal pair: the device under test opens one end
 * while the test reads its commands from, and writes replies to, the other. All tests share the
 * static device and streams that openDevice sets up once, and each test consumes exactly the bytes
 * it checks.
 */
package uk.brinotra.tasteapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gnu.io.NoSuchPortException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives TasteDevice on one end of a socat pseudo-terminal pair and plays the device on the other.
 */
public class TasteDeviceTest {
	private static Process socat;
	private static TasteDevice device;
	private static DataInputStream deviceIn;
	private static FileOutputStream deviceOut;

	@BeforeClass
	public static void openDevice() throws Exception {
		final File dir = Files.createTempDirectory("tasteapi").toFile();
		final File port = new File(dir, "ttyTasteApi");
		final File devicePort = new File(dir, "ttyDevice");
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + devicePort)
				.inheritIO().start();
		// socat creates the two link files asynchronously, so opening either end before they exist
		// would fail.
		while (!port.exists() || !devicePort.exists()) {
			Thread.sleep(50);
		}
		// RXTX only recognises ports listed in this property, so the pseudo-terminal path must be
		// named before TasteDevice opens it.
		System.setProperty("gnu.io.rxtx.SerialPorts", port.getPath());
		device = new TasteDevice("TasteDeviceTest", port.getPath());
		deviceIn = new DataInputStream(new FileInputStream(devicePort));
		deviceOut = new FileOutputStream(devicePort);
	}

	@AfterClass
	public static void stopSocat() {
		socat.destroy();
	}

	// Reads exactly the bytes expected, so nothing of the next command is taken.
	private static void assertSent(final String expected) throws IOException {
		final byte[] sent = new byte[expected.length()];
		deviceIn.readFully(sent);
		assertEquals(expected, new String(sent));
	}

	@Test(timeout = 5000)
	public void deliverSendsLetterOneAndDuration() throws IOException {
		assertTrue(device.deliverTaste(Taste.SWEET));
		// The taste's letter comes first, then the action digit; with a duration, its digits
		// follow directly, as in "d1500".
		assertSent("d1\r\n");
		assertTrue(device.deliverTaste(Taste.SWEET, 500));
		assertSent("d1500\r\n");
	}

	@Test(timeout = 5000)
	public void retractSendsLetterTwoAndDuration() throws IOException {
		assertTrue(device.retractTaste(Taste.BITTER));
		assertSent("a2\r\n");
		assertTrue(device.retractTaste(Taste.BITTER, 250));
		assertSent("a2250\r\n");
	}

	@Test(timeout = 5000)
	public void stopSendsLetterZero() throws IOException {
		assertTrue(device.stopTaste(Taste.WATER));
		assertSent("w0\r\n");
	}

	@Test(timeout = 5000)
	public void repliesFromTheDeviceArePrinted() throws Exception {
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes printed replies visible to the polling loop without an explicit flush.
		System.setOut(new PrintStream(printed, true));
		try {
			deviceOut.write("ok d1\r\n".getBytes());
			// Polls until the reply is printed; the 5000 ms timeout fails the test if it never
			// appears.
			while (!printed.toString().contains("ok d1")) {
				Thread.sleep(50);
			}
		} finally {
			System.setOut(out);
		}
	}

	@Test(expected = NoSuchPortException.class)
	public void unknownPortIsRefused() throws Exception {
		// No such file exists, so the constructor must throw instead of opening a port.
		new TasteDevice("TasteDeviceTest", "/dev/ttyNoSuchTaste");
	}
}
