package uk.brinotra.tasteapi;

/**
 * Example: delivers, retracts and stops one taste on a port, e.g. "/tmp/ttyTASTE SWEET 500".
 */
public class TasteExample {
	public static void main(final String[] args) throws Exception {
		final TasteDevice device = new TasteDevice("TasteExample", args[0]);
		final Taste taste = Taste.valueOf(args[1]);
		final int milliseconds = Integer.parseInt(args[2]);
		device.deliverTaste(taste, milliseconds);
		device.retractTaste(taste, milliseconds);
		device.stopTaste(taste);
		// Wait a moment so the device's replies are printed.
		Thread.sleep(1000);
		System.exit(0);
	}
}
