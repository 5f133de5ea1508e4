/*
 * Holds one part of a primary key: a column type, a column name and a string value that may not be
 * known yet. There are two ways to build one. The public constructor requires a value, while
 * createUnknownValue leaves it null. defineValue later produces a filled copy and leaves the
 * placeholder untouched. Callers must check isValueExisting() before getValue(), which throws
 * otherwise. equals and hashCode both use all three fields, so a placeholder and its filled copy
 * are never equal.
 */
package lannovo.melbapacket;

import java.io.Serializable;

import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class MpSubPkValue implements Serializable {


    /**
     * The column type is validated by MpSelectColumn.checkColumnType before anything is stored, so
     * a bad type throws FatalException. A null value also throws, so every object built here has a
     * value.
     */
    public MpSubPkValue(int columnType, String column, String value) throws FatalException{
        MpSelectColumn.checkColumnType(columnType);
        if (value == null )
            throw new FatalException(this, "Value is required");

        this.columnType = columnType;
        this.column = column;
        this.value = value;
    } //------------------------------------------------------------------------
    /**
     * Goes through the private no-argument constructor, which skips the null-value check. The
     * result has value null and isValueExisting() false.
     */
    static public MpSubPkValue createUnknownValue(int columnType, String column) throws FatalException{
        MpSelectColumn.checkColumnType(columnType);
        MpSubPkValue spkv = new MpSubPkValue();
        spkv.columnType = columnType;
        spkv.column = column;
        return spkv;
    } //------------------------------------------------------------------------
    /**
     * Returns a new instance with the same type and column instead of changing this one. Calling
     * it on a defined instance throws, but an unknown placeholder stays unknown and can be defined
     * again.
     */
    public MpSubPkValue defineValue(String value) throws FatalException{
        if (this.value != null)
            throw new FatalException(this, "Value is already defined: " + this.value + " , cannot affect the new value '"+value+"'");

        return new MpSubPkValue(columnType, column, value);
    } //------------------------------------------------------------------------
    private MpSubPkValue(){
    } //------------------------------------------------------------------------




    public int getColumnType() throws FatalException{
        return columnType;
    } //------------------------------------------------------------------------
    public String getColumn() throws FatalException{
        return column;
    } //------------------------------------------------------------------------
    public boolean isValueExisting() throws FatalException{
        return (value != null);
    } //------------------------------------------------------------------------
    public String getValue() throws FatalException{
        if (!isValueExisting())
            throw new FatalException(this, "Method disabled, please check isValueExisting() before");
        return value;
    } //------------------------------------------------------------------------

    public String toString(){
        return column + " = " + value;
    } //------------------------------------------------------------------------
    /**
     * Starts from the negated class-name hash and adds weighted field hashes. Null fields and a
     * columnType of -1 add nothing, which keeps it in step with equals over the same fields.
     */
    public int hashCode(){
        int hc = getClass().toString().hashCode() * -1;
        if (columnType != -1)
            hc += columnType * 3;
        if (column != null)
            hc += column.hashCode() * 5;
        if (value != null)
            hc += value.hashCode() * 7;
        return hc;
    } //------------------------------------------------------------------------
    public boolean equals(Object o){
        if (o==this)
            return true;
        if (o instanceof MpSubPkValue == false)
            return false;

        MpSubPkValue spkv = (MpSubPkValue)o;
        if (columnType != spkv.columnType)
            return false;

        if (MelbaToolkit.notEquals(column, spkv.column))
            return false;
        if (MelbaToolkit.notEquals(value, spkv.value))
            return false;

        return true;
    } //------------------------------------------------------------------------


    private int columnType = -1;
    private String column;
    private String value;

} // MpSubPkValue
