package unnamed;

class OwnedSubview extends ViewBase {

    final GameClient owner;

    OwnedSubview(GameClient parent, String title) {
        super(parent, title);
        owner = parent;
    }
}
