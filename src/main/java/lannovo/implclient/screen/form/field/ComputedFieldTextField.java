/*
 * Text field that never takes focus and resets its selection whenever its text is set.
 */
package lannovo.implclient.screen.form.field;

import javax.swing.JTextField;

/** Utilisée en interne par ComputedField.
 */
class ComputedFieldTextField extends JTextField {
  ComputedFieldTextField(ComputedField acf) {}
  
  // jamais de focus sur ce champ
  public boolean isFocusable() {
    return false;
  }

  public boolean isFocusTraversable() {
    return false;
  }

  /**
   * Collapses the selection to the start after each text change.
   */
  public void setText(String t) {
    super.setText(t);        
    select(0, 0);        
  }
}
