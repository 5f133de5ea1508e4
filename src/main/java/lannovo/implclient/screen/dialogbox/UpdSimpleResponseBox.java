/*
 * Bundles up to three GeneralSimpleResponseBox instances: demande, whose launch returns a state,
 * and report and reportError, whose launch results are discarded. It routes launches and the end
 * of customization to whichever boxes are present. Any of the three may be null, and the exists
 * checks tell callers which ones are there. The getters throw for an absent box, while the report
 * launches simply do nothing.
 */
package lannovo.implclient.screen.dialogbox;

import lannovo.client.util.Message;
import lannovo.client.util.MtCustomizable;
import lannovo.util.FatalException;

public class UpdSimpleResponseBox implements MtCustomizable {


    public UpdSimpleResponseBox(GeneralSimpleResponseBox demande
                                   , GeneralSimpleResponseBox report
                                   , GeneralSimpleResponseBox reportError) throws FatalException {
        this.demande = demande;
        this.report = report;
        this.reportError = reportError;

        if (reportError!=null) {
            // Beeping is switched on here; a later setBeep on the box can still change it.
            reportError.setBeep(true);
        }
        if (demande!=null) {
            // Recolours the STATE_YES button only if demande already has one; otherwise nothing
            // happens, because setColorToSavedStatement ignores a missing button.
            demande.setColorToSavedStatement(STATE_YES);
        }
    }

    private boolean isFixe = false;

    private GeneralSimpleResponseBox demande;
    private GeneralSimpleResponseBox report;
    private GeneralSimpleResponseBox reportError;

    /**
     * Runs only once, and finalizes each present box so that each one fixes its default state.
     */
    public void endOfCustomization() throws FatalException {
        if (isFixe) {
            return;
        }
        isFixe = true;

        if (demande!=null) {
            demande.endOfCustomization();
        }
        if (report!=null) {
            report.endOfCustomization();
        }
        if (reportError!=null) {
            reportError.endOfCustomization();
        }
    }

    public boolean isDemandeExisting() throws FatalException {
        return demande!=null;
    }
    public boolean isReportExisting() throws FatalException {
        return report!=null;
    }
    public boolean isReportErrorExisting() throws FatalException {
        return reportError!=null;
    }

    public GeneralSimpleResponseBox getDemande() throws FatalException  {
        if (!isDemandeExisting()) {
            throw new FatalException(this, "Metho disabled, please check isDemandeExisting() before");
        }
        return demande;
    }
    public GeneralSimpleResponseBox getReport() throws FatalException  {
        if (!isReportExisting()) {
            throw new FatalException(this, "Metho disabled, please check isReportExisting() before");
        }
        return report;
    }
    public GeneralSimpleResponseBox getReportError() throws FatalException  {
        if (!isReportErrorExisting()) {
            throw new FatalException(this, "Metho disabled, please check isReportErrorExisting() before");
        }
        return reportError;
    }

    public int launchDemande() throws FatalException {
        return launchDemande("");
    }

    public void launchReport() throws FatalException {
        launchReport("");
    }
    public void launchReportError() throws FatalException {
        launchReportError("");
    }

    public int launchDemande(Message message) throws FatalException {
        return launchDemande(message.toString());
    }
    public void launchReport(Message message) throws FatalException {
        launchReport(message.toString());
    }
    public void launchReportError(Message message) throws FatalException {
        launchReportError(message.toString());
    }

    /**
     * Returns the state chosen in demande, or demande's default state when that box is inactive or
     * closed without an answer.
     */
    public int launchDemande(String message) throws FatalException {

           return getDemande().launch(message);
    }
    public void launchReport(String message) throws FatalException {
        if (report!=null) {
                report.launch(message);
        }
    }
    public void launchReportError(String message) throws FatalException {
        if (reportError!=null) {
                reportError.launch(message);
        }
    }

    /**
     * These match the state numbers 1, 2 and 3 that GeneralSimpleResponseBox accepts in addEtat.
     */
    public final static int STATE_YES = 1;
    public final static int STATE_NO = 2;
    public final static int STATE_CANCEL = 3;

}
