/*
 * Lists item names and gets or sets each position's visibility.
 */
package W;

public interface YJ extends CI_2
{
 
  int getItemCount();

  String[] getItems();
  
  
  boolean isVisible(int pos);
 
  void setVisibility(int pos, boolean val);
}
