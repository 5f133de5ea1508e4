/*
 * Shared helper for forms. It keeps the client toolkit and the screen pool taken from it at
 * construction, and forwards customization, comparison, error handling, screen opening and cursor
 * calls to them. ImplForm holds one instance in a static field set through setFormToolkit, so
 * every form uses the same toolkit.
 */
package lannovo.implclient.screen.form;

import lannovo.client.main.ClientToolkit;
import lannovo.client.main.ScreenPool;
import lannovo.client.screen.MtScreen;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.screen.toimpl.MtScreenParent;
import lannovo.implclient.screen.DependentFrame;
import lannovo.implclient.screen.ScreenToolkit;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

public class FormToolkit {

	private ClientToolkit mainToolkit;

	private ScreenToolkit fToolkit;

	private ScreenPool screenPool;
   
	public FormToolkit(ClientToolkit iMainToolkit, ScreenToolkit iFToolkit)
			throws FatalException {

		mainToolkit = iMainToolkit;
		fToolkit = iFToolkit;
		// The pool is read once here; getScreenPool and openScreenInstance then use this stored
		// reference.
		screenPool = iMainToolkit.getScreenPool();

	}

	public void launchDependentFrame(DependentFrame xdependent, boolean bVisible)
         throws FatalException {
		xdependent.launch(bVisible);
	}

	public DefaultCustomization getDefaultCustomization() {
      return mainToolkit.getDefaultCustomization();
	}

	public int sqlCompare(String value1, String value2) {
		return mainToolkit.sqlCompare(value1, value2);
	}

	/**
	 * Only the throwable is forwarded; the requesting form, and in the overload below the extra
	 * object, are not passed on.
	 */
	public void managementFatalException(Form requerant, Throwable fatalException) {
	   mainToolkit.managementFatalException(fatalException);
	}

   public void managementFatalException(Object obj, Form requerant, Throwable fatalException) {
      mainToolkit.managementFatalException(fatalException);
   }

   public ScreenPool getScreenPool() throws FatalException {
      return screenPool;
   }
   
   
   public MtScreen openScreenInstance(
                     String name
                     , MtScreenParent requerant
                     , MtOpenParameters openParameter
                     ) throws FatalException {
      return screenPool.openScreenInstance(name, requerant, openParameter);
   }
   
   
   public void setCursorWait(boolean bWait) {

      mainToolkit.setCursorWait(bWait);
   }   
   

}
