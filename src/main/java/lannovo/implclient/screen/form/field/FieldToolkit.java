/*
 * Groups services for form fields, mostly by delegating to the ClientToolkit given at
 * construction. The ScreenPool is read from it once in the constructor and reused by getScreenPool
 * and openScreenInstance.
 */
package lannovo.implclient.screen.form.field;

import lannovo.client.main.ClientToolkit;
import lannovo.client.main.ScreenPool;
import lannovo.client.screen.MtScreen;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.screen.toimpl.MtScreenParent;
import lannovo.implclient.screen.DependentFrame;
import lannovo.implclient.screen.form.FormToolkit;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/** Ensemble d'information et de service n'etant ni apliquable a une grande structure
 * comme le {@link ClientToolkit} ni vraiment coherent avec un element constitutif
 * d'un FormFrame comme le {@link FormToolkit}
 *
 */
public class FieldToolkit
{
    public FieldToolkit(ClientToolkit pMainToolkit,
            FormToolkit pSFToolkit) throws FatalException
    {
        mainToolkit = pMainToolkit;
        sfToolkit = pSFToolkit;
        // Read once here; the later calls use this stored reference.
        screenPool = pMainToolkit.getScreenPool();
    }

    public void launchDependentFrame(DependentFrame pDF, boolean pSync)
            throws FatalException
    {
        // The sync flag is passed straight through; the dependent frame decides what a synchronous
        // launch means.
        pDF.launch(pSync);
    }

    public DefaultCustomization getDefaultCustomization()
    {
        return mainToolkit.getDefaultCustomization();
    }

    public int sqlCompare(String pSQL1, String pSQL2)
    {
        return mainToolkit.sqlCompare(pSQL1, pSQL2);
    }

    public void managementFatalException(Field pSender, Throwable pException)
    {
        // Only the throwable is forwarded; pSender is not passed to the main toolkit.
        mainToolkit.managementFatalException(pException);
    }

    //-=-0=- SCREEN POOL - SCREENPOOL -=-=-   =-=-

    public ScreenPool getScreenPool() throws FatalException
    {
        return screenPool;
    }

    public MtScreen openScreenInstance(String pScreenId,
            MtScreenParent pOwner, MtOpenParameters pOpenParameter)
            throws FatalException
    {
        return screenPool.openScreenInstance(pScreenId, pOwner, pOpenParameter);
    }

    public void setCursorWait(boolean pEtat)
    {
        mainToolkit.setCursorWait(pEtat);
    }
    //-=-0=- SCREEN POOL - SCREENPOOL -=-=-   =-=-

    private ClientToolkit mainToolkit;
    private FormToolkit sfToolkit;
    private ScreenPool screenPool;
}
