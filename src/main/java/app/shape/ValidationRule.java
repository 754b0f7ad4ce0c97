/*
 * Declares a rule and text pair for validation, with Local variants of the rule accessors. Each
 * property constant takes the next position from a shared counter when it is created.
 */
package app.shape;

import CI.LZ;
import app.core.ResourceException;

public interface ValidationRule extends LZ
{

String getRule(
int row,
int col);


String getRuleLocal(
int row,
int col);


String getText();


void setRule(
String rule,
int row,
int col) throws ResourceException;


void setRuleLocal(
String rule,
int row,
int col) throws ResourceException;


void setText(
String text);


static final EProperty eRule = new EProperty();
static final EProperty eText = new EProperty();

final static class EProperty extends LZ.EProperty
{
	public int getNextPosition()
	{
		return m_nextPosition++;
	}


	private static int m_nextPosition = 0;
}
}
