/*
 * Customization store for the client tier: before a parameter value is passed to the superclass,
 * any value that is MtCustomizable has its endOfCustomization called.
 */
package lannovo.client.main;

import lannovo.client.util.MtCustomizable;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

public class ClientDefaultCustomization extends DefaultCustomization {

	public void setNewParameter(String sClass, String chCle, Object objVal) throws FatalException {
		// If endOfCustomization throws, the superclass call is skipped and the parameter is never
		// passed on.
		if (objVal instanceof MtCustomizable)
			((MtCustomizable)objVal).endOfCustomization();

		super.setNewParameter(sClass, chCle, objVal);

	}

	public void setParameter(String sClass, String chCle, Object objVal) throws FatalException {
		if (objVal instanceof MtCustomizable)
			((MtCustomizable)objVal).endOfCustomization();

		super.setParameter(sClass, chCle, objVal);
	}

}
