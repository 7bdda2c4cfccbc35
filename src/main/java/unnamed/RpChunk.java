package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A parsed RP chunk from the stream.
 */
public class RpChunk {

	/**
	 * The tag is packed big-endian, first character in the top byte, so it matches the value
	 * readInt returns for those four bytes.
	 */
	public static final int CHUNK_MAGIC = fourCC('%', 'R', 'P', '%');
	
	public static final int VFSO_CHUNK_ID = fourCC('V', 'F', 'S', 'O');
	public static final int FALLBACK_CHUNK_ID = fourCC('F', 'S', 'L', 'M');
	public static final int PLAIN_CHUNK_ID = fourCC('R', 'P', 'H', 'e');

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private final DataOutputStream bufferWriter = new DataOutputStream(buffer);
	private final int chunkId;
	protected int version = 1;
	
	/**
	 * Read the content of a standard RP chunk from
	 * a data stream and add it to the buffer.
	 */
	public RpChunk(int chunkId, DataInputStream inputStream) throws IOException {
		this.chunkId = chunkId;
		
		// Wire order after the id is length then version, both big-endian ints; swapping these
		// reads would misparse every chunk.
		int contentLength = inputStream.readInt(); 
		this.version = inputStream.readInt();
		
		if (contentLength < 0) {
			throw new IOException("Invalid RP chunk length " + contentLength);
		}
		
		// A 4096-byte scratch array caps allocation per read however large the stated length; a
		// length of 0 allocates an empty array and skips the loop.
		byte[] contentBytes = new byte[Math.min(contentLength, 4096)];
		int remaining = contentLength;
		
		// readFully throws EOFException if the stream ends before the stated length, so a
		// truncated chunk never yields a partial buffer.
		while (remaining > 0) {
			int count = Math.min(remaining, contentBytes.length);
			
			// read the next part of the chunk into a byte array
			inputStream.readFully(contentBytes, 0, count);
			
			// write it to the internal buffer
			bufferWriter.write(contentBytes, 0, count);
			remaining -= count;
		}
	}
	
	/**
	 * Constructs an integer value from four bytes. Used to define chunk
	 * types by four-character chunk format name.
	 */
	public static int fourCC(char a, char b, char c, char d) {
		// integer value from four bytes
		return (a << 24) | (b << 16) | (c << 8) | (d);
	}
	
	/**
	 * Reads the next chunk from the input stream. Checks the chunk id and
	 * dispatches to an appropriate sub-class.
	 * 
	 * @param inputStream
	 *            the input data stream to read the next chunk from.
	 * @return the chunk that was read.
	 * @throws IOException
	 *             if the chunk id is unknown or the stream could not be read.
	 */
	public static RpChunk readChunk(DataInputStream inputStream)
			throws IOException {
		// read the chunk id
		int chunkId = inputStream.readInt();
		RpChunk rpChunk;

		// Only these three ids are accepted; any other id aborts the read instead of skipping the
		// chunk.
		if (VFSO_CHUNK_ID == chunkId) {
			rpChunk = new VfsoChunk(inputStream);
		} else if (PLAIN_CHUNK_ID == chunkId) {
			rpChunk = new RpChunk(PLAIN_CHUNK_ID, inputStream);
		} else if (FALLBACK_CHUNK_ID == chunkId) {
			rpChunk = new RpChunk(FALLBACK_CHUNK_ID, inputStream);
		} else {
			// unknown chunks are always fatal
			throw new IOException("Unknown RP chunk id '"
					+ idToString(chunkId)
					+ "'");
		}

		return rpChunk;
	}

	/**
	 * Creates a string from a 32-bit integer as four-character code.
	 * 
	 * @param chunkId
	 *            the chunk id (e.g. RpChunk.FALLBACK_CHUNK_ID)
	 * @return a four-character string, starting with the highest byte
	 */
	public static String idToString(int chunkId) {
		byte[] fourCcBytes = new byte[4];

		// Bytes come out highest first, as fourCC packs them, so a tag prints as it was built.
		for (int byteIndex = 0; byteIndex < 4; byteIndex++) {
			// extract a byte from the integer and push it to the byte index
			fourCcBytes[byteIndex] = (byte) ((chunkId >> ((3 - byteIndex) * 8)) & 0xFF);
		}

		// create a String from a four character code
		return new String(fourCcBytes);
	}

	/**
	 * Return the content from the chunk writing internal buffer as a byte array.
	 */
	public byte[] toByteArray() {
		// Returns a new array each call holding everything buffered so far.
		return buffer.toByteArray();
	}

	/**
	 * Checks if the ID of the chunk equals the desired ID
	 * 
	 * @return true if the ID matches.
	 */
	public boolean hasId(int desiredId) {
		return this.chunkId == desiredId;
	}

}
