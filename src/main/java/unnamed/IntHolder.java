/*
 * Holds one package-visible mutable int, zero until set, with no accessors.
 */
package unnamed;

public class IntHolder {

	int value;
	
}
