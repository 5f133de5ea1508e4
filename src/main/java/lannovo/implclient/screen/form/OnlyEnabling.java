/*
 * A form that can be given a manager through which it claims exclusive enabling.
 */
package lannovo.implclient.screen.form;

import lannovo.util.FatalException;

public interface OnlyEnabling  {

   public void setOnlyEnablingManager(OnlyEnablingManager monOnlyEnabling)
      throws FatalException;

}
