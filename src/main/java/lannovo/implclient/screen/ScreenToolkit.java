/*
 * Gives screen code a narrow facade over the main ClientToolkit. Customization, SQL-style string
 * comparison, fatal-error handling, bringing a screen to the front and setting its title all pass
 * straight through to the main toolkit. Opening a screen goes to the ScreenPool fetched once when
 * this toolkit is built.
 */
package lannovo.implclient.screen;

import lannovo.client.main.ClientToolkit;
import lannovo.client.main.ScreenPool;
import lannovo.client.screen.MtScreen;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.screen.toimpl.MtScreenParent;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

public class ScreenToolkit  {

    private ClientToolkit mainToolkit;
    private ScreenPool screenPool;

    public ScreenToolkit(ClientToolkit mainToolkit) throws FatalException {
        this.mainToolkit = mainToolkit;
        // The pool is read only once, here, so getScreenPool and openScreenInstance keep using
        // this instance even if the main toolkit later hands out another one.
        screenPool = mainToolkit.getScreenPool();
    }

    public DefaultCustomization getDefaultCustomization() {
        return mainToolkit.getDefaultCustomization();
    }

    public int sqlCompare(String first, String second) {
        return mainToolkit.sqlCompare(first, second);
    }

    /**
     * Only the throwable is forwarded; the screen argument never reaches the main toolkit.
     */
    public void managementFatalException(MtScreen screen, Throwable e) {
        mainToolkit.managementFatalException(e);
    }

    public void putInFrontOfScreen(MtScreen screen) throws FatalException {
        mainToolkit.putInFrontOfScreen(screen);
    }

    public void setScreenTitle(MtScreen screen, String title) throws FatalException {
        mainToolkit.setScreenTitle(screen, title);
    }

    public ScreenPool getScreenPool() throws FatalException {
        return screenPool;
    }

    public MtScreen openScreenInstance(String name
                                     , MtScreenParent parentScreen
                                     , MtOpenParameters parameter) throws FatalException {
        return screenPool.openScreenInstance(name, parentScreen, parameter);
    }
}
