package app.view;

import CI.SI;

/**
 * The content a shape's view shows, kept apart from the shape's place and look.
 */
public abstract class ShapeModel extends CI.FJ {
    protected ShapeModel() {
    }

    protected ShapeModel(ShapeModel source, SI si) {
        super(source, si);
    }
}
