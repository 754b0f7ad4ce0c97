package app.graphics;

public interface FormControlFactory
{
   /**
    * Makes a form control placed at the given anchor.
    */
   FormControlImpl createFormControl(ClientAnchor anchor);
}
