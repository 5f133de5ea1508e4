/*
 * Parses one string against a fixed sequence of parts and literal separators built with addPart
 * and addSeparator, and collects each part's text by part number. parse walks the elements in
 * order, each one consuming characters from where the previous one stopped, and stops at the first
 * element that fails. A successful parse keeps its results in mapContent until endOfParsing clears
 * them, and parse refuses to run while results are held. Calls must therefore alternate: parse,
 * reads, then endOfParsing. Elements keep their last match internally, so one parser handles one
 * string at a time.
 */
package lannovo.implclient.toserver.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lannovo.util.FatalException;

/**
 * To help to parse manualy ONE String, and get the useful parts into Strings...
*/
public class ManualElementParser
{
    /**
     * Pair of a caller-supplied result string and the index where parsing stopped, so a caller can
     * return both from one call.
     */
    public static class ResultOfParsing
    {
        private ResultOfParsing (String _result, int _indexEndOfParsing)
            throws FatalException
        {
            result = _result;
            indexEndOfParsing = _indexEndOfParsing;
        }
        public String getResult () throws FatalException {return result;}
        public int getEndOfParsingIndex () throws FatalException {return indexEndOfParsing;}

        private String result;
        private int indexEndOfParsing;
    }
    public ManualElementParser () throws FatalException
    {
    }

    /**
     * Linking the separator to the part just added lets that part stop before the separator
     * instead of reading up to its maximum length; the link is then cleared so only the first
     * separator after a part is linked.
     */
    public void addSeparator (String separ) throws FatalException {
        lstManualFormatElement.add(new SeparatorManualFormatElement(separ));
        // Le separateur est le separateur suivant le Part
        if (lastInitPartManualFormatElement!=null) {
            lastInitPartManualFormatElement.setNextSeparator(separ);
            lastInitPartManualFormatElement = null;
        }
    }
    /**
     * A part followed directly by another part has no next separator and reads until its maximum
     * length or the end of the string.
     */
    public void addPart (int part, int letterCountMax, int letterCountMin) throws FatalException {
        PartManualFormatElement element = new PartManualFormatElement (part, letterCountMax, letterCountMin);
        lstManualFormatElement.add(element);
        lastInitPartManualFormatElement = element;
    }



    public boolean parse (String _str) throws FatalException {
        return parse (_str, 0);
    }
    public boolean parse (String _str, int beginIndex) throws FatalException {
        // Results of a previous successful parse must be released first; after a failed parse
        // mapContent is already null, so no endOfParsing call is needed.
        if (mapContent!=null) throw new FatalException(this, "mapContent is not null, please call method 'endOfParsing()' before");
        mapContent = new HashMap();
        int letterPosition = beginIndex;
        for (Iterator i=lstManualFormatElement.listIterator(); i.hasNext(); ) {
            ManualFormatElement element = (ManualFormatElement)i.next();
            // Example with part 1 (max 2, min 1), separator "/", part 2 (max 2, min 2) on "5/12":
            // part 1 reads "5", stops at "/" and stores "05". The separator moves the position to
            // 2, part 2 reads "12", and the end index is 4.
            letterPosition = element.matchUntil(_str, letterPosition);
            if (letterPosition==-1) {
                mapContent = null;
                indexEndOfParsing = -1;
                return false;
            }
            if (element.isContentPart()) {
                // Read right after matchUntil, because the element overwrites its content on the
                // next match; if two parts share a number, the later one's text replaces the
                // earlier.
                mapContent.put(new Integer(element.getPart()), element.getPreviousContent());
            }
        }
        // Characters after this index are not checked, so trailing text does not make the parse
        // fail.
        indexEndOfParsing = letterPosition;
        return true;
    }

    public String getContentPart (int part) throws FatalException {
        String contentPart = getContentPart (part, null);
        // Unlike the overload below, a missing part here is an error rather than a default.
        if (contentPart==null) throw new FatalException(this, "There is no content for part '"+part+"' "+mapContent);
        return contentPart;
    }
    public String getContentPart (int part, String defaultValue) throws FatalException {
        if (mapContent==null) throw new FatalException(this, "mapContent is null, please call method 'parse()' before");
        String str = (String)mapContent.get(new Integer(part));
        if (str==null) return defaultValue;
        return str;
    }
    public int getEndOFParsingIndex () throws FatalException {
        if (mapContent==null) throw new FatalException(this, "mapContent is null, please call method 'parse()' before");
        return indexEndOfParsing;
    }
    public ResultOfParsing createResultOfParsing (String _externalResult) throws FatalException {
        if (mapContent==null) throw new FatalException(this, "mapContent is null, please call method 'parse()' before");
        // The end index comes from the current parse, so this must be called before endOfParsing.
        return new ResultOfParsing(_externalResult, getEndOFParsingIndex());
    }
    public void endOfParsing () throws FatalException {
        if (mapContent==null) throw new FatalException(this, "mapContent is null, please call method 'parse()' before");
        mapContent = null;
        // Restores the state of a fresh parser so parse can be called again.
        indexEndOfParsing = -1;
    }


    ////////////////////////////////////////////

    private static interface ManualFormatElement
    {
        /**
         * Return the indexChar (position in the string '_str') where the nexSearch must
         * begin OR -1 if this element didn't match !
         */
        public int matchUntil (String _str, int beginIndex)
               throws FatalException;
        /**
         * Return true if this ManualFormatElement has to be saved
         */
        public boolean isContentPart ()
               throws FatalException;
        public String getPreviousContent ()
               throws FatalException;
        public int getPart ()
               throws FatalException;
    }
    private static class PartManualFormatElement implements ManualFormatElement
    {
        public PartManualFormatElement (int _part, int letterCountMax, int letterCountMin) throws FatalException {
            part = _part;
            this.letterCountMax = letterCountMax;
            this.letterCountMin = letterCountMin;
        }
        public void setNextSeparator (String _nextSeparator) throws FatalException {
            nextSeparator = _nextSeparator;
        }
        public int matchUntil (String _str, int beginIndex) throws FatalException {
            StringBuffer buf = new StringBuffer(letterCountMax);
            // Stops at the first of three limits: letterCountMax characters, the end of the
            // string, or the start of the linked separator.
            for (int i=beginIndex; ((i<beginIndex+letterCountMax) && (i<_str.length()) && !isNextSeparator(_str,i)); i++) {
                buf.append(_str.charAt(i));
            }
            int tb = buf.length();
            // Fewer than letterCountMin characters is a failure; a minimum of 0 lets a part match
            // nothing.
            if (tb<letterCountMin) return -1;
            previousContent = buf.toString();
            while (previousContent.length()<letterCountMax) previousContent='0'+previousContent;
            // Content was padded on the left with '0' up to letterCountMax ("5" with maximum 3
            // becomes "005"), but the returned position counts only the characters actually read.
            return beginIndex+tb;
        }
        public boolean isContentPart () throws FatalException {return true;}
        public String getPreviousContent () throws FatalException {return previousContent;}
        public int getPart () throws FatalException {return part;}
        ///////////////////////
        private boolean isNextSeparator (String _str, int beginIndex) throws FatalException {
            if (nextSeparator==null) return false;
            int length = nextSeparator.length();
            // An empty separator never matches, so it cannot stop a part at every position.
            if (length==0) return false;
            int currentIndex = beginIndex;
            for (int i=0; i<length; i++) {
                // A separator that would run past the end of the string does not count as found.
                if (currentIndex>=_str.length()) return false;
                if (_str.charAt(currentIndex)!=nextSeparator.charAt(i)) return false;
                currentIndex++;
            }
            return true;
        }
        private int part, letterCountMax, letterCountMin;
        private String nextSeparator, previousContent;
    }
    private static class SeparatorManualFormatElement implements ManualFormatElement
    {
        public SeparatorManualFormatElement (String _separ) throws FatalException {
            separ = _separ;
            lengthSepar = _separ.length();
        }
        public int matchUntil (String _str, int beginIndex) throws FatalException {
            // The length check comes first so substring is never asked for characters past the
            // end.
            if (_str.length()<beginIndex+lengthSepar) return -1;
            String str = _str.substring(beginIndex, beginIndex+lengthSepar);
            if (separ.equals(str)) return beginIndex+lengthSepar;
            return -1;
        }
        public boolean isContentPart () throws FatalException {return false;}
        /**
         * Separators hold no content; parse only calls these after isContentPart returns true.
         */
        public String getPreviousContent () throws FatalException {throw new FatalException(this, "Method disabled, please check isContentPart() before");}
        public int getPart () throws FatalException {throw new FatalException(this, "Method disabled, please check isContentPart() before");}
        private String separ;
        private int lengthSepar;
    }

    private PartManualFormatElement lastInitPartManualFormatElement;
    private List lstManualFormatElement = new ArrayList();
    private Map mapContent;
    private int indexEndOfParsing = -1;
}
