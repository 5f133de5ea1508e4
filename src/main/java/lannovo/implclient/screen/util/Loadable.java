/*
 * Declares a single load step that implementers provide and that may fail.
 */
package lannovo.implclient.screen.util;

import lannovo.util.FatalException;

public interface Loadable {
  void load () throws FatalException;
}
