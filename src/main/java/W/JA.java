/*
 * Pairs a global TK edit with a validator so that a failed check rolls the edit back: call I() to
 * validate, then Z() to finish.
 */
package W;

import CI.D_2;
import app.core.ResourceException;

import T.KL;
import T.TK;
import T.UI;

public class JA {
	private final Validator validator;
	private final TK die;
	private boolean validated;

	public static JA I(Validator _value, UI storage){
		return new JA(_value,  TK.getGlobalEdit(storage));
	}

	public static JA I(Validator _value, KL context){
		return new JA(_value, TK.getGlobalEdit( context, ""));
	}

	private JA (Validator _value, TK command){
		super();
		validator = _value;
		die = command;
	}

	public void I(Validator _value) throws ResourceException
	{
	    // A null validator counts as passing. If validate throws, validated stays false and Z()
	    // will undo the edit.
	    if (_value!=null){
			_value.validate();
		}
	    validated = true;
	}

	public void I() throws ResourceException
	{
	    I(validator);
	}

	// Undoes the edit unless it was validated, then releases it.
	public void Z(){
		if (die!=null){
			if (!validated){
				die.undo();
			}
			die.die();
		}
	}

	public static interface Validator{
		void validate() throws D_2, JC, ResourceException;
	}
}
