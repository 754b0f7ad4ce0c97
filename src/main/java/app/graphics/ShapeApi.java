package app.graphics;

import app.core.EncryptionException;
import app.core.ResourceException;

/**
 * The public face of a shape, or of a range of shapes.
 */
public interface ShapeApi
{
   // Moves within the shape's group; the front is the end of the group's list.
   public static final ZOrderValue eBringToFront = new ZOrderValue();
   public static final ZOrderValue eSendToBack = new ZOrderValue();
   public static final ZOrderValue eBringForward = new ZOrderValue();
   public static final ZOrderValue eSendBackward = new ZOrderValue();

   void bringForward() throws EncryptionException, ResourceException;

   void bringToFront() throws EncryptionException, ResourceException;

   void sendBackward() throws EncryptionException, ResourceException;

   void sendToBack() throws EncryptionException, ResourceException;

   // Returns the shape's new position in its group.
   short setZOrder(ZOrderValue position) throws EncryptionException, ResourceException;

   boolean canChangeType();

   boolean canFlip();

   boolean canUngroup();

   // Null for a shape that is not an auto shape.
   AutoShapeType getAutoShapeType() throws ResourceException;

   void setAutoShapeType(AutoShapeType type);

   ShapeType getType() throws ResourceException;

   String getName() throws ShapeException, ResourceException;

   void setName(String name) throws ShapeException, ResourceException;

   String getText() throws ShapeException, ResourceException;

   void setText(String text) throws ShapeException, ResourceException;

   boolean hasText() throws ShapeException, ResourceException;

   boolean isAllowText() throws ShapeException, ResourceException;

   // Where the shape sits, in the terms of its drawing's client.
   ClientAnchorSpecRef getShapeAnchor();

   void setShapeAnchor(ClientAnchorSpecRef anchor) throws EncryptionException, AnchorException, ShapeException;
}
