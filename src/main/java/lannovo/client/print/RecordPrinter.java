/*
 * Declares what a record printer supplies: a record count limit and a pixel size for one record, a
 * prepare step that turns an ExtractedValueSet into DrawingProvider objects, and a count, an
 * emptiness test and a first-pick of those providers. prepare is documented as the step that fills
 * the providers, so the count and pick calls come after it.
 */
package lannovo.client.print;

import lannovo.client.print.internal.DrawingProvider;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.ExtractedValueSet;
import lannovo.util.FatalException;

public interface RecordPrinter extends MtCustomizable {
/**
Gets the max number of records per screen page.
@return the max number of records per screen page
*/

int
getMaxRecordCount() throws FatalException ;

/**
Gets the record width defined in pixel
*/

int
getMaxWidth() throws FatalException ;

/**
Gets the record height defined in pixel
*/

int
getMaxHeight() throws FatalException ;

/**
Gets the records to draw from given extracted value set.
This method should also isolate the data to print in
one or more DrawingProvider objects.
@param valueSet the extracted value set
@see this#pickFirstDrawingProvider
*/

void
prepare(ExtractedValueSet valueSet) throws FatalException ;

/**
Gets the count of DrawingProvider objects that this object contains
*/

int
getCountDrawingProvider() throws FatalException ;

boolean
isEmpty() throws FatalException ;

/**
Pick the first DrawingProvider object that this object contains.
*/

DrawingProvider
pickFirstDrawingProvider() throws FatalException ;
}
