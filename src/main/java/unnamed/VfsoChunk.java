package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An RP chunk carrying the VFSO id; its content is read like any other chunk.
 */
public class VfsoChunk extends RpChunk {

	public VfsoChunk(DataInputStream inputStream) throws IOException {
		// Only the id differs from a plain chunk; reading is inherited.
		super(VFSO_CHUNK_ID, inputStream);
	}

}
