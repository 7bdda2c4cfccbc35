/*
 * Declares try-acquire, close, open-check and integer-state operations for implementations.
 */
package unnamed;

public interface Handle {

	boolean tryAcquire(boolean shared);

	void close();

	boolean isOpen();

	int getState();
}
