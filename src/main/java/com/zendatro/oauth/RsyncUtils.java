package com.zendatro.oauth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * Block-wise file sync. One side describes its copy by block size "bs", the MD5 of each block
 * "r" (comma-separated) and the MD5 of the whole file "md5"; the other side answers with an
 * assembly: the new file as copies of those blocks and literal bytes.
 */
public class RsyncUtils {
	/**
	 * An assembly record starts with one of these bytes. LITERAL is followed by an int length and
	 * that many bytes. COPY is followed by the int index of a block of the other copy. Ints are
	 * written big-endian by DataOutputStream.
	 */
	private static final int LITERAL = 0;
	private static final int COPY = 1;

	/** The description of a local copy, as the parameters of a sync request for fileId. */
	public static HashMap<String, String> gen_hashmap(String fileId, byte[] raw_file,
			int blockSize, int share) {
		HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("repo", fileId);
		dict.put("share", String.valueOf(share));
		dict.put("bs", String.valueOf(blockSize));
		StringBuilder blocks = new StringBuilder();
		// Only whole blocks are hashed, so a tail shorter than blockSize never appears in "r". For
		// example, 10 bytes with bs 4 give two hashes. A blockSize of 0 or less gives an empty
		// "r".
		for (int i = 0; blockSize > 0 && i + blockSize <= raw_file.length; i += blockSize) {
			if (blocks.length() > 0) {
				blocks.append(',');
			}
			blocks.append(md5(raw_file, i, blockSize));
		}
		dict.put("r", blocks.toString());
		dict.put("md5", md5(raw_file, 0, raw_file.length));
		return dict;
	}

	/** The assembly of raw_file against the other copy that remoteBlocks describes. */
	public static byte[] produce_asm(byte[] raw_file, HashMap<String, String> remoteBlocks) {
		int blockSize = Integer.parseInt(remoteBlocks.get("bs"));
		HashMap<String, Integer> blocks = new HashMap<String, Integer>();
		String blockHashes = remoteBlocks.get("r");
		if (blockHashes != null && blockHashes.length() > 0) {
			String[] hashes = blockHashes.split(",");
			// Filling from the end makes a hash that occurs more than once map to its first index.
			for (int i = hashes.length - 1; i >= 0; i--) {
				blocks.put(hashes[i], i);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		ByteArrayOutputStream literal = new ByteArrayOutputStream();
		try {
			int i = 0;
			while (i < raw_file.length) {
				// On a miss the window moves one byte, so a block is found at any offset. Every
				// miss hashes a full blockSize bytes again.
				Integer block = blockSize > 0 && i + blockSize <= raw_file.length ? blocks
						.get(md5(raw_file, i, blockSize)) : null;
				if (block == null) {
					literal.write(raw_file[i++]);
					continue;
				}
				// Pending literal bytes go out before the copy to keep the file's order.
				writeLiteral(out, literal);
				out.writeByte(COPY);
				out.writeInt(block);
				i += blockSize;
			}
			// Bytes left after the last copy are written as a final literal.
			writeLiteral(out, literal);
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	/** Builds the new file from the local copy raw_file and an assembly made against it. */
	public static byte[] generateNewFile(byte[] raw_file, byte[] asm, int blockSize) {
		if (asm == null) {
			return null;
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(asm));
		try {
			while (in.available() > 0) {
				// Any type byte but COPY is read as a literal.
				if (in.readByte() == COPY) {
					// A block's index times blockSize is its offset in the local copy. blockSize
					// must be the one the assembly was built with.
					file.write(raw_file, in.readInt() * blockSize, blockSize);
				} else {
					byte[] bytes = new byte[in.readInt()];
					in.readFully(bytes);
					file.write(bytes);
				}
			}
		} catch (IOException e) {
			// A truncated assembly ends in EOFException and gives null rather than part of a file.
			return null;
		}
		return file.toByteArray();
	}

	private static void writeLiteral(DataOutputStream out, ByteArrayOutputStream literal)
			throws IOException {
		if (literal.size() > 0) {
			out.writeByte(LITERAL);
			out.writeInt(literal.size());
			literal.writeTo(out);
			literal.reset();
		}
	}

	private static String md5(byte[] data, int offset, int length) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(data, offset, length);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// Lowercase hex, 32 characters, in the form used in "r" and "md5".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
