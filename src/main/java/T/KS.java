package T;

import S.DB;
import app.core.ResourceException;
import app.graphics.AutoShapeImpl;
import app.graphics.FormControlImpl;
import app.graphics.PictureImpl;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * A graphic object of a sheet as the workbook API hands it out. Its type is the code the object
 * was added with: 0 line, 1 rectangle, 2 oval, 4 form control, 5 text box, 7 picture, 8 chart.
 */
public class KS {
    private final DB shape;

    public KS(final DB shape) {
        this.shape = shape;
    }

    /** Whether the code names a kind of object; 3 and 6 name kinds that cannot be made. */
    public static boolean isValidObjectType(final short type) {
        return type >= 0 && type <= 8;
    }

    public DB getShapeImpl() {
        return shape;
    }

    public short getType() {
        if (shape instanceof PictureImpl)
            return 7;
        if (shape instanceof FormControlImpl)
            return 4;
        if (shape instanceof AutoShapeImpl) {
            switch (shape.m_eShape) {
                case 0: return 1;
                case 1: return 2;
                case 2: return 0;
                default: return 5;
            }
        }
        return 8;
    }

    /** Gives a picture its image. */
    public void setImage(final byte[] image) throws ResourceException {
        ((PictureImpl)shape).setPictureData(image);
    }

    /** Gives a picture the image that the file holds. */
    public void setImageFileName(final String fileName) throws ResourceException {
        try (FileInputStream in = new FileInputStream(fileName)) {
            setImage(in.readAllBytes());
        } catch (final IOException e) {
            throw new ResourceException((short)1, e);
        }
    }
}
