package app.shape;

import app.core.EncryptionException;
import app.graphics.ClientAnchorSpecRef;
import app.graphics.ShapeApi;

/**
 * A drawing that form controls and charts can be added to.
 */
public interface FormControlContainer
{
	T.DJ.API addChart(ClientAnchorSpecRef anchor) throws EncryptionException;

	ShapeApi addFormControl(FormControlType controlType, ClientAnchorSpecRef anchor) throws EncryptionException;
}
