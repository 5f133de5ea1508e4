/*
 * Receives activate or release requests from an OnlyEnabling form; FormContainer implements it.
 */
package lannovo.implclient.screen.form;

import lannovo.util.FatalException;

public interface OnlyEnablingManager  {

   public void onlyEnabling(OnlyEnabling src, boolean activate)
      throws FatalException;
      

}
