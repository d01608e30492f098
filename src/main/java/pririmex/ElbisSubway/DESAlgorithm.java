/*
 * Encrypts and decrypts single bytes with a simplified DES and a fixed 10-bit key of 23. subkeys
 * expands the key into two 8-bit subkeys; encrypt then applies ip, an f_k round, the nibble swap
 * sw, a second f_k round and ip_inv. DES_ENC and DES_DEC share this pipeline and differ only in
 * subkey order. The bit helpers assume inputs fit their widths of 10, 8, 5 or 4 bits.
 */
package pririmex.ElbisSubway;

public class DESAlgorithm {

	/**
	 * F picks each table's row from a nibble's bits 3 and 0 and its column from bits 2 and 1, and
	 * every entry fits in 2 bits.
	 */
	private static short[][] S0 = { { 1, 0, 3, 2 }, { 3, 2, 1, 0 }, { 0, 2, 1, 3 }, { 3, 1, 3, 2 } };
	private static short[][] S1 = { { 0, 1, 2, 3 }, { 2, 0, 1, 3 }, { 3, 0, 1, 0 }, { 2, 1, 0, 3 } };

	private static short bit(int n, short x) {
		return (short) ((x >> n) & 1);
	}

	private static short p10(short x) {
		return (short) ((bit(7, x) << 9) | (bit(5, x) << 8) | (bit(8, x) << 7) | (bit(3, x) << 6) | (bit(6, x) << 5)
				| (bit(0, x) << 4) | (bit(9, x) << 3) | (bit(1, x) << 2) | (bit(2, x) << 1)
				| (bit(4, x)));
	}

	private static short p8(short x) {
		return (short) ((bit(4, x) << 7) | (bit(7, x) << 6) | (bit(3, x) << 5) | (bit(6, x) << 4)
				| (bit(2, x) << 3) | (bit(5, x) << 2) | (bit(0, x) << 1) | (bit(1, x)));
	}

	private static short p4(short x) {
		return (short) ((bit(2, x) << 3) | (bit(0, x) << 2) | (bit(1, x) << 1) | (bit(3, x)));
	}

	private static short ip(short x) {
		return (short) ((bit(6, x) << 7) | (bit(2, x) << 6) | (bit(5, x) << 5) | (bit(7, x) << 4)
				| (bit(4, x) << 3) | (bit(0, x) << 2) | (bit(3, x) << 1) | (bit(1, x)));
	}

	private static short ip_inv(short x) {
		return (short) ((bit(4, x) << 7) | (bit(7, x) << 6) | (bit(5, x) << 5) | (bit(3, x) << 4)
				| (bit(1, x) << 3) | (bit(6, x) << 2) | (bit(0, x) << 1) | (bit(2, x)));
	}

	/**
	 * Copies each of the four input bits into two of the eight output positions.
	 */
	private static short ep(short x) {
		return (short) ((bit(0, x) << 7) | (bit(3, x) << 6) | (bit(2, x) << 5) | (bit(1, x) << 4)
				| (bit(2, x) << 3) | (bit(1, x) << 2) | (bit(0, x) << 1) | (bit(3, x)));
	}

	private static short LEFT4(short x) {
		return (short) ((x >> 4) & 0xf);
	}

	private static short LEFT5(short x) {
		return (short) ((x >> 5) & 0x1f);
	}

	private static short RIGHT4(short x) {
		return (short) ((x) & 0xf);
	}

	private static short RIGHT5(short x) {
		return (short) ((x) & 0x1f);
	}

	/**
	 * x must already fit in 5 bits; for example, ROT_L5(0b10001, 1) gives 0b00011.
	 */
	private static short ROT_L5(short x, int n) {
		return (short) (((x >> (5 - n)) | (x << n)) & 0x1f);
	}

	private static short sw(short x) {
		return (short) ((bit(3, x) << 7) | (bit(2, x) << 6) | (bit(1, x) << 5) | (bit(0, x) << 4)
				| (bit(7, x) << 3) | (bit(6, x) << 2) | (bit(5, x) << 1) | (bit(4, x)));
	}

	/**
	 * Returns the subkeys through one-element arrays. K2 is taken after a further rotation by 2,
	 * three positions in total from P10's halves.
	 */
	private static void subkeys(short key, short[] k1, short[] k2) {
		short a, b, c;

		a = p10(key);
		b = LEFT5(a);
		c = RIGHT5(a);
		b = ROT_L5(b, 1);
		c = ROT_L5(c, 1);
		k1[0] = p8((short) ((b << 5) | (c)));
		b = ROT_L5(b, 2);
		c = ROT_L5(c, 2);
		k2[0] = p8((short) ((b << 5) | (c)));

	}

	private static short F(short R, short SK) {
		short a, b;
		short aa, bb, cc, dd;

		a = ep(R);
		b = (short) (a ^ SK);

		aa = LEFT4(b);
		bb = RIGHT4(b);

		cc = (short) ((bit(3, aa) << 1) | (bit(0, aa)));
		dd = (short) ((bit(2, aa) << 1) | (bit(1, aa)));
		a = (short) (S0[cc][dd] << 2);

		cc = (short) ((bit(3, bb) << 1) | (bit(0, bb)));
		dd = (short) ((bit(2, bb) << 1) | (bit(1, bb)));
		b = S1[cc][dd];
		b = p4((short) (a | b));

		return b;
	}

	/**
	 * XORs F(right nibble, subkey) into the left nibble and keeps the right nibble. Applying it
	 * twice with the same subkey therefore restores the input.
	 */
	private static short f_k(short x, short SK) {
		short a,b,c;
		a = LEFT4(x);
		b = RIGHT4(x);
		c = F(b,SK);
		c = (short)(c ^ a);
		c = (short)((c << 4) | (b));

		return c;
	}

	private static short encrypt(short x, short SK1, short SK2) {
		x = ip(x);
		x = f_k(x, SK1);
		x = sw(x);
		x = f_k(x, SK2);
		x = ip_inv(x);
		
		return x;
	}

	/**
	 * The (short) cast sign-extends negative bytes, but ip reads only bits 0–7. The result
	 * therefore depends only on the byte's low 8 bits.
	 */
	public static byte DES_ENC(byte plain_text) {
		short k = 23;
		short k1[] = new short[1];
		k1[0] = 0;
		short k2[] = new short[1];
		k2[0] = 0;

		subkeys(k, k1, k2);

		return (byte) encrypt((short) plain_text, k1[0], k2[0]);
	}
	
	/**
	 * Because ip_inv undoes ip, sw is its own inverse and each f_k round undoes itself,
	 * DES_DEC(DES_ENC(b)) returns b for every byte.
	 */
	public static byte DES_DEC(byte plain_text) {
		short k = 23;

		short k1[] = new short[1];
		k1[0] = 0;
		short k2[] = new short[1];
		k2[0] = 0;

		subkeys(k, k1, k2);
		// decryption applies the subkeys in reverse order
		return (byte) encrypt((short) plain_text, k2[0], k1[0]);
	}
}
