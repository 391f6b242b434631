/**
 * Packs r, g and b into one 0xRRGGBB int, masking each to 8 bits.
 */
public final class Rgb {
	public int rgb;

	public Rgb(int r, int g, int b) {
		rgb = ((r&255)<<16)+((g&255)<<8)+(b&255);
	}
}
