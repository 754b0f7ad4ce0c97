package app.shape;

import app.core.Cell;

class Node2 {

    Cell payload = new Cell();

    int index;

    Node2 next;
}
