/*
 * A marker interface: extends BaseComponent and declares nothing more.
 */
package app.shape;

import app.base.BaseComponent;

public interface WorkbookComponent
	extends BaseComponent
{
}
