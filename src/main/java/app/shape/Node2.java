/*
 * Singly linked list node holding an AS payload and an int index.
 */
package app.shape;

import CI.AS;

class Node2 {

    AS payload = new AS();

    int index;

    Node2 next;
}
