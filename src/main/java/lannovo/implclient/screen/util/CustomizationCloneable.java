/*
 * Extends MtCustomizable with cloneCustomization, which returns an Object, and addCustomization;
 * both may throw FatalException.
 */
package lannovo.implclient.screen.util;

import lannovo.client.util.MtCustomizable;
import lannovo.util.FatalException;

public interface CustomizationCloneable extends MtCustomizable {

  public Object cloneCustomization () throws FatalException;

  public void addCustomization () throws FatalException;
}
