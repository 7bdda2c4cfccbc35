/*
 * Keeps its MediaSource parent in a typed final owner field.
 */
package unnamed;

class OwnedSubview extends ViewBase {

    final MediaSource owner;

    OwnedSubview(MediaSource parent, String title) {
        super(parent, title);
        owner = parent;
    }
}
