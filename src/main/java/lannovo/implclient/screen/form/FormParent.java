/*
 * Services a form asks of its parent: opening, refreshing, closing or refiltering a screen for the
 * requesting form, reporting a deleted screen, and creating a parent for a child.
 */
package lannovo.implclient.screen.form;

import lannovo.client.screen.MtScreen;
import lannovo.client.screen.toimpl.MtScreenParent;
import lannovo.client.value.Filter;
import lannovo.implclient.screen.OpenParameters;
import lannovo.util.FatalException;

public interface FormParent {

	/**
	 * FormContainer calls this in endOfCustomization with itself and each child, and sets the
	 * result as that child's parent.
	 */
	public FormParent createParentDependent(Form fille, Form xform)
			throws FatalException;

    public MtScreen openScreen(Form requerant,
                                  MtScreenParent fenetreMere,
                                  String nom,
                                  OpenParameters openParameter)
                                                      throws FatalException;


    public void refreshScreen(Form requerant) throws FatalException;


   public boolean closeScreen(Form requerant) throws FatalException;

   public boolean changeFilterScreen(Form requerant, Filter nvFilter)
                                                         throws FatalException;

   public void signalScreenDeleted(Form requerant)
                                                  throws FatalException;

}
