package F;

import P.CZ;
import P.UI;

/**
 * A helper class used by shapes to render themselves on a device context.
 * This class mediates between shapes -- which operate in "world space" -- and
 * the drawing device -- which operates in "screen space". See 
 * {@link #toDevice(float, float, float)}.
 * <p>
 * Images are drawn onto a 2D device context, represented by {@link P.L_2}.
 */
public class Renderer3D {
    //*******************************
    // Fields
    //*******************************    
    /** 
     * World transform. 
     */    
    private N_2 transform;
    /**
     * The style most recently assigned by {@link #setStyle(G_2)}.
     */
    private G_2 style;
    /**
     * The canvas onto which objects are being rendered.
     */
    private P.L_2 canvas;
    /**
     * A scratch array of global points reused by the transformation methods.
     */
    private CI.S_2 globalPoints;
    /**
     * The light used for shading. If no light, this will be null.
     */
    private S_2 light;
    /**
     * Two-element scratch arrays reused by drawEdge, so drawing an edge never allocates; not safe
     * for concurrent use of one renderer.
     */
    private int[] xs = new int[2];
    private int[] ys = new int[2];    
    //*******************************
    // Construction
    //******************************* 
    /**
     * Create a 3D renderer.
     */
    public Renderer3D() {
        this.transform = new N_2();
        // Three scratch points, indices 0 to 2, because Facet.computeNormal needs three vertices
        // at once; any other index used with getGlobalPoint has no point behind it.
        this.globalPoints = new CI.S_2(H_2.class);
        // The size is set to three before any slot is filled, so the setObject calls below stay
        // within range.
        this.globalPoints.setSize(3, true);
        for (int i = 0; i < 3; i++) {
            this.globalPoints.setObject(i, new H_2());
        }
    }
    //*******************************
    // Public
    //******************************* 
    /** 
     * Return the device context on which this renderer paints.
     * 
     * @return The device context; null if none has been assigned. 
     */
    public P.L_2 getDC2() {
         return this.canvas;
    }
    /**
     * Return the global point at the specified index. The caller
     * is responsible for setting and using the point correctly.
     * 
     * @param index     The index of the global point; this should be
     *                  a small, non-negative number (0 to 2).
     * @return The global point at the specified index.
     */
    public H_2 getGlobalPoint(int index) {
        // The returned point is shared scratch state: a later call with the same index overwrites
        // it, so callers must use or copy it first.
        return (H_2) this.globalPoints.getObject(index);
    }
    /**
     * Return the global point at the specified index set to the
     * specified point.
     * 
     * @param index     The index of the global point.
     * @param point     The point to which the global point will be set.
     * @return          The global point reference; this will be a non-null
     *                  object.
     * 
     * @see #getGlobalPoint(int index) 
     */
    public H_2 getGlobalPoint(int index, H_2 point){
        H_2 globalPoint = this.getGlobalPoint(index);
        globalPoint.set(point);
        return globalPoint;
    }
    /**
     * Get the global point reference at the specified index set to the
     * specified coordinates.
     * 
     * @param index The global point's index; this should be a small non-negative
     *              integer (0 to 2).
     * @param x     The x-coordinate.
     * @param y     The y-coordinate.
     * @param z     The z-coordinate.
     * @return The global point reference whose coordinates are as specified.
     * 
     * @see #getGlobalPoint(int index, H_2 point)
     */      
    public H_2 getGlobalPoint(int index, float x, float y, float z) {
        H_2 globalPoint = this.getGlobalPoint(index);
        globalPoint.set(x,y,z);
        return globalPoint;
    }
    /**
     * Return this 3D renderer's transform.
     * 
     * @return A non-null object.
     */
    public N_2 getTransform() {
        return this.transform;
    }
    /** 
     * Whether this object draws on a device context.
     * 
     * @return true if this renderer has a device context; false
     * otherwise.
     */
    public boolean isDC2() {
        return this.canvas != null;
    }
    /**
     * Set the device context on which this renderer paints.
     * @param deviceContext The device context.
     * 
     * @see #getDC2() 
     */
    public void setDC2(P.L_2 deviceContext) {
        this.canvas = deviceContext;
    }    
    /**
     * Assign this renderer's light source information used for all
     * lighted facets.
     * 
     * @param light The light source information. 
     */
    public void setLight(S_2 light) {
        this.light = light;
    }    
    /** 
     * Transform the specified point from logical/world coordinates to device 
     * coordinates.
     *
     * @param point The point in logical coordinates; this must be a non-null
     * object.
     * @return The point in device coordinates.
     */
    public H_2 toDevice(H_2 point) {
        // Slot 0 is overwritten here, so a point returned earlier from slot 0 by toDevice,
        // viewDistance or computeNormal changes under its holder.
        H_2 globalPoint = this.getGlobalPoint(0, point);
        this.transform.toDevice(globalPoint);
        return globalPoint;
    }
    /**
     * Return the specified point transformed to device coordinates.
     * 
     * @param x     The x-coordinate to be transformed.
     * @param y     The y-coordinate.
     * @param z     The z-coordinate.
     * @return The point in device coordinates. 
     */
    public H_2 toDevice(float x, float y, float z) {
        // Uses slot 0 as well; copy the result if it must survive the next transformation call.
        H_2 globalPoint = this.getGlobalPoint(0, x,y,z);
        this.transform.toDevice(globalPoint);
        return globalPoint;
    }
    /**
     * Return the view distance for the specified point.
     * 
     * @see #viewDistance(float x, float y, float z)
     * @see #transform
     * 
     * @param point The point for which the view distance should be calculated.
     * @return      The view distance for the specified point.
     */
    public float viewDistance(H_2 point) {
        return this.viewDistance(point.x, point.y, point.z);
    }
    /**
     * Return the view distance for the specified point, as calculated by
     * the transform.
     * 
     * @param x     The x-coordinate of the point.
     * @param y     The y-coordinate.
     * @param z     The z-coordinate.
     * @return The view distance (from the viewer to the point).
     * 
     * @see #getGlobalPoint(int index, float x, float y, float z)
     */
    public float viewDistance(float x, float y, float z) {
        // Uses slot 0 as well, so this call overwrites the result of a previous toDevice.
        H_2 globalPoint = this.getGlobalPoint(0, x,y,z);
        return this.transform.C(globalPoint);
    }    
    //*******************************
    // Package
    //******************************* 
    void drawFacet(Facet facet) {
        // Hidden facets are skipped completely, so neither shading nor the polygon is applied to
        // them.
        if (facet.isViewable()) {
            // The style set by the most recent setStyle call is read here, so setStyle must have
            // been called before drawing any facet, or this dereferences null.
            if (this.hasLight() && this.style.isLightSourceFill()) {
                // Shading has to come before drawing, because it changes the brush that the
                // polygon is filled with.
                this.shade(facet);
            } 
            this.drawPolygon(facet.getDevicePolygon());
        }
    }
    short getAntialiasing() {
        // Every canvas method below dereferences the canvas without a check; isDC2 tells whether
        // one has been assigned.
        return this.canvas.getAntialiasing();
    }
    void drawPolygon(CZ polygon) {
        this.canvas.polygon(polygon);
    }
    /**
     * The vertex pairs assume a four-vertex polygon; indices 0 to 3 must all be present.
     */
    void drawEdge01(CZ polygon) { 
        this.drawEdge(polygon,0,1);
    }
    void drawEdge03(CZ polygon) { 
        this.drawEdge(polygon,0,3);
    }
    void drawEdge12(CZ polygon) { 
        this.drawEdge(polygon,1,2);
    }
    void drawEdge32(CZ polygon) { 
        this.drawEdge(polygon,3,2);
    }
    /**
     * Draw the line between the two specified vertices of the polygon.
     */
    private void drawEdge(CZ polygon, int from, int to) {
        this.xs[0] = polygon.xpoints[from];
        this.ys[0] = polygon.ypoints[from];
        this.xs[1] = polygon.xpoints[to];
        this.ys[1] = polygon.ypoints[to];
        // Draws exactly two points, one line from "from" to "to", using the shared scratch arrays.
        this.canvas.polyLine(this.xs, this.ys, 2);
    }
    void setAntialiasing (short aa){
        this.canvas.setAntialiasing(aa);
    }
    void setNullFill() {
        this.canvas.setNullFill(); 
    }
    void setNullPen() {
        this.canvas.setNullPen(); 
    }    
    /**
     * Remember the specified style and let it apply itself to this renderer.
     *
     * @param style The style to be applied.
     */
    void setStyle(G_2 style) {
        // The style is remembered so that drawFacet can test it and shade can apply it again per
        // facet.
        this.style = style;
        this.style.I(this);
        this.style.Z(this);
    }
    void setPaintMode() {
        this.canvas.setPaintMode();
    }
    void setXORMode() {
        this.canvas.setXORMode();
    }     
    //************************************
    // Private Getters
    //************************************
    private UI getPalette() {
        return this.canvas.getPalette();
    }     
    //*******************************
    // Shading
    //******************************* 
    /**
     * Shade the specified facet. The intensity is computed from the facet's
     * normal and the light sources, and the current brush colors are scaled
     * by that intensity.
     * 
     * @param facet The facet to be shaded; this will be a non-null object.
     */
    private void shade(Facet facet) {
        H_2 normal = facet.computeNormal(this, true);
        float intensity = this.computeIntensity(normal); 
      
        // Reapply the style, then multiply the brush colors by the intensity value.
        this.style.I(this);
        P.I_2 brush = this.canvas.getCurrentBrush();
        // Both fill and pattern colors are scaled, so patterned fills darken the same way as solid
        // ones.
        brush.setFillColor(this.scaleColor(brush.getFillColor(), intensity));
        brush.setPatternColor(this.scaleColor(brush.getPatternColor(), intensity));
    }    
    /**
     * Return whether light sources are available.
     * @return true if a light with sources is assigned.
     */
    private boolean hasLight() {
        // A light with no sources counts as no light, so facets are drawn unshaded rather than at
        // ambient intensity only.
        return this.light != null && this.light.isSources();
    }
    /**
     * Return the intensity resulting from the specified normal and the current 
     * light source list. The intensity is the result of adding the ambient
     * component to the sum of the products of the normal and light direction and
     * each light's intensity, clamped to the range 0 to 1.
     * 
     * @param normal    A unit normal.
     * @return    The lighting intensity of the specified normal with respect to 
     *            all light sources and ambient lighting.
     */
    private float computeIntensity(H_2 normal) {
        float intensity = this.light.getAmbientIntensity();
        int i = 0;
        int count = this.light.getSourceCount();
        for (; i < count;) {
            // The post-increment walks sources 0 to count-1.
            A_2 light = this.light.getSource(i++);
            float lightValue = light.getDirection().dot(normal);
            // Sources facing away from the facet (dot product at or below zero) add nothing
            // instead of subtracting light.
            if (lightValue > 0) {
                intensity += (lightValue * light.getIntensity());
            }
        }
        // The sum is clamped to [0, 1], so many strong sources cannot brighten a color beyond its
        // own value; for example, ambient 0.3 plus 0.8 gives 1.0.
        return (float) M.Z_2.bound(0.0, intensity, 1.0);        
    }    
    /**
     * Return the rgb value resulting from multiplying the r, g, and b components
     * of the specified color by the specified intensity factor.
     *
     * @param sourceColor   The color to be scaled.
     * @param intensity     Intensity multiplier.
     * @return The scaled rgb value.
     */
    private int scaleColor(int sourceColor, float intensity) {
        UI palette = this.getPalette();
        // The brush holds a palette index or color code that is first resolved to RGB through the
        // canvas palette.
        int rgbValue = palette.getRGB(sourceColor);
        // The cast truncates; for intensity 0.5 and a red of 255 this gives 127. Because intensity
        // is at most 1, components never exceed their source values.
        int red = (int) (intensity * UI.getRValue(rgbValue));
        int green = (int) (intensity * UI.getGValue(rgbValue));
        int blue = (int) (intensity * UI.getBValue(rgbValue));
        return UI.getActualRGB(red, green, blue);
    }    
}
