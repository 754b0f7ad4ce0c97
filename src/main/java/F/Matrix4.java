package F;

import P.ZZ;

/**
 * Implements a 4x4 matrix of floats.
 */
class Matrix4 {
    float m00, m01, m02, m03;
    float m10, m11, m12, m13;
    float m20, m21, m22, m23;
    float m30, m31, m32, m33;
    //***********************
    // Construction/Setup
    //***********************
    /** 
     * Create a matrix instance and set it to the
     * identity matrix.
     */
    Matrix4 () {
	// A new matrix starts as the identity, so points pass through unchanged until it is set
	// otherwise.
	this.identity();
    }
    /**
     * Set this matrix to the identity transform.
     */
    void identity() {
	this.m00 = 1;
	this.m11 = 1;
	this.m22 = 1;
	this.m33 = 1;
	
	// The chained assignment zeroes all twelve off-diagonal entries; the diagonal was set just
	// above.
	this.m01 = this.m02 = this.m03 = 
	this.m10 = this.m12 = this.m13 =
	this.m20 = this.m21 = this.m23 =
	this.m30 = this.m31 = this.m32 = 0;
    }
    /**
     * Set this matrix equal to the product of m1 and m2:
     * 
     *  <pre>M = M1*M2</pre>
     * 
     * @param m1            The first matrix of the product.
     * @param m2            The second matrix of the product.
     */     
    void multiply (Matrix4 m1, Matrix4 m2 ) {	
	// Every entry is written straight into this matrix, so this must not be m1 or m2: later rows
	// would read entries already overwritten. saveAndMultiply exists to avoid that.
	this.m00 = m1.m00*m2.m00 + m1.m01*m2.m10 + m1.m02*m2.m20 + m1.m03*m2.m30;
	this.m01 = m1.m00*m2.m01 + m1.m01*m2.m11 + m1.m02*m2.m21 + m1.m03*m2.m31;
	this.m02 = m1.m00*m2.m02 + m1.m01*m2.m12 + m1.m02*m2.m22 + m1.m03*m2.m32;
	this.m03 = m1.m00*m2.m03 + m1.m01*m2.m13 + m1.m02*m2.m23 + m1.m03*m2.m33;

	this.m10 = m1.m10*m2.m00 + m1.m11*m2.m10 + m1.m12*m2.m20 + m1.m13*m2.m30;
	this.m11 = m1.m10*m2.m01 + m1.m11*m2.m11 + m1.m12*m2.m21 + m1.m13*m2.m31;
	this.m12 = m1.m10*m2.m02 + m1.m11*m2.m12 + m1.m12*m2.m22 + m1.m13*m2.m32;
	this.m13 = m1.m10*m2.m03 + m1.m11*m2.m13 + m1.m12*m2.m23 + m1.m13*m2.m33;

	this.m20 = m1.m20*m2.m00 + m1.m21*m2.m10 + m1.m22*m2.m20 + m1.m23*m2.m30;
	this.m21 = m1.m20*m2.m01 + m1.m21*m2.m11 + m1.m22*m2.m21 + m1.m23*m2.m31;
	this.m22 = m1.m20*m2.m02 + m1.m21*m2.m12 + m1.m22*m2.m22 + m1.m23*m2.m32;
	this.m23 = m1.m20*m2.m03 + m1.m21*m2.m13 + m1.m22*m2.m23 + m1.m23*m2.m33;

	this.m30 = m1.m30*m2.m00 + m1.m31*m2.m10 + m1.m32*m2.m20 + m1.m33*m2.m30;
	this.m31 = m1.m30*m2.m01 + m1.m31*m2.m11 + m1.m32*m2.m21 + m1.m33*m2.m31;
	this.m32 = m1.m30*m2.m02 + m1.m31*m2.m12 + m1.m32*m2.m22 + m1.m33*m2.m32;
	this.m33 = m1.m30*m2.m03 + m1.m31*m2.m13 + m1.m32*m2.m23 + m1.m33*m2.m33;
    } 
    /**
     * Copy this matrix into m4 and then set this matrix to the
     * product "m4 x m5".
     * 
     * @param m4    Receives a copy of this matrix; used as the first
     *              matrix of the product.
     * @param m5    The second matrix of the product.
     */
    void saveAndMultiply(Matrix4 m4, Matrix4 m5) {
	// The copy has to come first, so that the product reads the old values from m4 rather than
	// from this matrix while it is being overwritten. m4 must not be the same object as m5 or
	// this.
	m4.copyFrom(this);
	this.multiply(m4, m5);
    }
    /**
    * Transform the coordinates of 'point' by this matrix, dividing by the
    * homogeneous coordinate.
    * 
    * @param point -- the point being transformed under 'this' matrix
    */
    void transformPoint (H_2 point) {
        float newx, newy, newz;
        // The homogeneous w-component; when it is zero, as it is for perspective when z is 0, the
        // float division yields infinity or NaN rather than throwing.
        float denom = (this.m30*point.x + this.m31*point.y + 
            this.m32*point.z + this.m33);

        newx = (this.m00*point.x + this.m01*point.y + 
                this.m02*point.z + this.m03)/denom ;
        newy = (this.m10*point.x + this.m11*point.y + 
                this.m12*point.z + this.m13)/denom ;
        newz = (this.m20*point.x + this.m21*point.y + 
                this.m22*point.z + this.m23)/denom ;

        point.set(newx, newy, newz);
    }
    /**
    * Transform the coordinates of the point to integer x,y coordinates using
    * this matrix. The input point remains unchanged.
    * 
    * @param point -- the point in 3D space being mapped to 2D space
    * @param output -- receives the transformed x,y coordinates
    */
    void transformToScreen (H_2 point, ZZ output) {

            float newx, newy, newd;

            // z is not computed; only the projected x and y are needed for the screen.
            newx = (this.m00*point.x + this.m01*point.y + this.m02*point.z + this.m03);
            newy = (this.m10*point.x + this.m11*point.y + this.m12*point.z + this.m13);
            newd = (this.m30*point.x + this.m31*point.y + this.m32*point.z + this.m33);

            newx = newx/newd ;
            newy = newy/newd ;

        // The cast truncates toward zero, so -0.7 becomes 0 rather than -1.
        output.set((int)newx, (int)newy);
    }
    /**
     * Set this matrix to the perspective view matrix.
     * The matrix is 
     * <pre>
     *  1    0    0      0
     *  0    1    0      0
     *  0    0    1      0
     *  0    0    1/f    0
     * </pre>
     * 
     * @param f     The distance from the viewing center to the projection plane
     * @return This matrix instance.
     */
    Matrix4 perspective(float f) {
	// Every setter below starts from the identity, so each builds a single transform and discards
	// what was there before; to combine transforms, use multiply.
	this.identity();
	// Gives w = z/f, so after division x' = x*f/z; for f = 2 and z = 4, x is halved. f must not be
	// zero.
	this.m32 = 1.0f / f;
	// With m33 at zero, w depends only on z, which makes the projection perspective rather than
	// affine.
	this.m33 = 0.0f;
	return this;
    }
    /**
     * Set this matrix to the rotation around the x-axis.
     * <pre>
     * 1 	    0	    0	    0
     * 0	cos(ex)	 -sin(ex)    0
     * 0	sin(ex)	  cos(ex)    0
     * 0	    0	    0	    1
     * </pre> 
     * 
     * @param ex        The rotational angle about the x-axis, in radians.
     * @return This matrix, modified as indicated.
     */
    Matrix4 rotateX (float ex) {
	this.identity();
        this.m11 = (float) M.Z_2.cos(ex);
        this.m12 = -(float) M.Z_2.sin(ex);
        // Negating the already negated sine gives +sin, keeping the matrix a proper rotation, with
        // a determinant of 1.
        this.m21 = - this.m12;
        this.m22 = this.m11;
        return this;
    }
    /**
     * Set this matrix to the rotation around the y-axis.
     * <pre>
     *  cos(ez)    0    sin(ez)   0
     *    0        1      0       0
     * -sin(ez)    0    cos(ez)   0
     *    0        0      0       1
     * </pre>
     * 
     * @param ez        The rotational angle about the y-axis, in radians.
     * @return This matrix, modified as indicated
     */
    Matrix4 rotateY (float ez) {
	this.identity();
        this.m00 =  (float) M.Z_2.cos(ez);
        this.m02 =  (float) M.Z_2.sin(ez);
        // Placing -sin below the diagonal gives the y-rotation the opposite sign pattern to
        // rotateX.
        this.m20 = - this.m02;
        this.m22 = this.m00;
        return this;
    }
    /** 
     * Set this matrix to the scaling matrix. The matrix is:
     * <pre>
     * width	0   0   0
     *   0	 height 0   0
     *   0	0  depth   0
     *   0	0  0	   1
     * </pre>
     * 
     * @param width         The x-scale 
     * @param height        The y-scale
     * @param depth         The z-scale
     * @return This matrix instance.
     */
    Matrix4 scale (float width, float height, float depth){
	this.identity();
	this.m00 = width;
	this.m11 = height;
	this.m22 = depth;
	return this;
    }
    /**
     * Set this to the translation matrix formed from the input parameters:
     * width, height, depth.
     * 
     * <pre>
     *  1 0 0 width
     *  0 1 0 height 
     *  0 0 1 depth
     *  0 0 0 1 
     * </pre>
     * 
     * @param width         The x-translation
     * @param height        The y-translation
     * @param depth         The z-translation
     * @return  This instance, modified as indicated.
     */
    Matrix4 translate (float width, float height, float depth) {
	this.identity();	
	this.m03 = width;
	this.m13 = height;
	this.m23 = depth;
	return this;
    }
    /**
    * Sets the value of this matrix to a copy of the passed in matrix m4.
    * 
    * @param m4     The input matrix
    */
    void copyFrom(Matrix4 m4) {
        this.m00 = m4.m00;
        this.m01 = m4.m01;
        this.m02 = m4.m02;
        this.m03 = m4.m03;

        this.m10 = m4.m10;
        this.m11 = m4.m11;
        this.m12 = m4.m12;
        this.m13 = m4.m13;

        this.m20 = m4.m20;
        this.m21 = m4.m21;
        this.m22 = m4.m22;
        this.m23 = m4.m23;

        this.m30 = m4.m30;
        this.m31 = m4.m31;
        this.m32 = m4.m32;
        this.m33 = m4.m33;
    }
    //**************************
    // Public
    //**************************
    public String toString () {
        // Defers to Object.toString, so the matrix entries do not appear in the output.
        return super.toString();
    }
}
