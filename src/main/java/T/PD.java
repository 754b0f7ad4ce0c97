package T;

/**
 * The settings that all data validations of a sheet share: whether input prompts show, and the
 * position of the prompt box.
 */
public class PD
{
   private boolean promptBoxVisible = true;
   private int promptBoxHPos;
   private int promptBoxVPos;

   public void setPromtBoxVisible(boolean visible)
   {
      promptBoxVisible = visible;
   }

   public void setPromtBoxHPos(int pos)
   {
      promptBoxHPos = pos;
   }

   public void setPromtBoxVPos(int pos)
   {
      promptBoxVPos = pos;
   }
}
