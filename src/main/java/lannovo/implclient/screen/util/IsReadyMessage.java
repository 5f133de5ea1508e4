/*
 * Pairs a ReportMessage with one of three states (ok, cancel or error) stored in etat, and merges
 * two such results with add.
 */
package lannovo.implclient.screen.util;

import lannovo.client.util.ReportMessage;
import lannovo.util.FatalException;

public class IsReadyMessage {
  private ReportMessage ra;
  private int etat;

  /**
   * A bare readiness flag gets a new ReportMessage, so a cancel made here is recorded only in etat
   * and never in the report.
   */
  public IsReadyMessage (boolean isReady) throws FatalException {
    ra = new ReportMessage (true);
    if (isReady) {
      etat = STATE_OK;
    }
    else {
      etat = STATE_CANCEL;
    }
  }
  /**
   * The state follows the report alone: an ok report gives STATE_OK and anything else gives
   * STATE_ERROR, so this path never yields cancel.
   */
  public IsReadyMessage (ReportMessage ra) throws FatalException {
    this.ra = ra;
    if (ra.isOk()) {
      etat = STATE_OK;
    }
    else {
      etat = STATE_ERROR;
    }
  }

  public boolean isOk () throws FatalException {
    return etat == STATE_OK;
  }
  public boolean isCancel () throws FatalException {
    return etat == STATE_CANCEL;
  }
  public boolean isError() throws FatalException {
    return etat == STATE_ERROR;
  }
  public ReportMessage getReportMessage () throws FatalException {
    return ra;
  }

  /**
   * The merged report decides between ok and error, so an error from either side wins. Cancel is
   * then reapplied from either operand because the report cannot carry it. For example, ok merged
   * with cancel, where the merged report is ok, gives cancel.
   */
  public IsReadyMessage add (IsReadyMessage isReadyMessage) throws FatalException {
    IsReadyMessage result = new IsReadyMessage (ra.add (isReadyMessage.ra));
    if (result.isError() == false && ( isCancel() || isReadyMessage.isCancel() ) ) {
      result.etat = STATE_CANCEL;
    }
    return result;
  }

  private static final int STATE_OK = 1;
  private static final int STATE_CANCEL = 2;
  private static final int STATE_ERROR = 3;
}
