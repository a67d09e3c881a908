package uk.brinotra.tasteapi;

/**
 * The Flavours available from the device
 *
 */
public enum Taste {
	/**
	 * Each char is the command prefix sent to the device, so keep them unique.
	 */
	BITTER('a'),
	SALTY('b'),
	SOUR('c'),
	SWEET('d'),
	UMAMI('e'),
	WATER('w');

	private final char id;

	private Taste(final char idChar) {
		id = idChar;
	}

	protected char getId() {
		return id;
	}
}
