/*
 * Part of the stand-in for the app's API server (see ApiServer): makes the small solid-colour PNG
 * images the server stores for its seeded avatars, feed pictures, tag covers and banners.
 */
package apiserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

	private Png() {
	}

	/** A size x size RGB image of one colour given as "#RRGGBB". */
	static byte[] solid(String colour, int size) {
		int rgb = Integer.parseInt(colour.replace("#", ""), 16);
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < size; y++) {
				raw.write(0); // filter: none
				for (int x = 0; x < size; x++) {
					raw.write((rgb >> 16) & 0xff);
					raw.write((rgb >> 8) & 0xff);
					raw.write(rgb & 0xff);
				}
			}
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			DeflaterOutputStream dos = new DeflaterOutputStream(z);
			dos.write(raw.toByteArray());
			dos.close();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			int32(ihdr, size);
			int32(ihdr, size);
			ihdr.write(8); // bit depth
			ihdr.write(2); // colour type RGB
			ihdr.write(0);
			ihdr.write(0);
			ihdr.write(0);
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void int32(ByteArrayOutputStream o, int v) {
		o.write((v >>> 24) & 0xff);
		o.write((v >>> 16) & 0xff);
		o.write((v >>> 8) & 0xff);
		o.write(v & 0xff);
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int32(out, data.length);
		byte[] t = type.getBytes("US-ASCII");
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}
}
