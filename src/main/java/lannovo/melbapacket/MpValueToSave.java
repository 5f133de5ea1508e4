/*
 * Describes one column assignment to save. It holds the target table and column, a column type,
 * and a value that is either a literal string or a predefined value code, plus an optional
 * function code. Absence is marked by -1 for the int fields and null for the string, and the is...
 * methods test those markers. Each getter throws unless its is... method is true. The two
 * constructors pick the literal or the predefined mode, and isUndefined() reports an object that
 * has neither.
 */
package lannovo.melbapacket;

import java.io.Serializable;

import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class MpValueToSave implements Serializable{

    /**
     * This is the literal-value constructor. It checks the column type and, only when
     * valueFunction is not -1, the function code. predefinedValue stays -1. A null value is
     * accepted and makes the object undefined.
     */
    public MpValueToSave(int columnType, String schemaTable, String column,
                         String value, int valueFunction) throws FatalException{

        MpSelectColumn.checkColumnType(columnType);
        if (valueFunction != -1)
            checkValueFunction(valueFunction);

        this.columnType = columnType;
        this.schemaTable = schemaTable;
        this.column = column;
        this.value = value;
        this.function = valueFunction;
    } //------------------------------------------------------------------------
    /**
     * This is the predefined-value constructor. It validates the code through
     * MpSelectColumn.checkPredefinedColumn and leaves value null, so isValueExisting() is false.
     * As in the other constructor, passing -1 as valueFunction skips the function check.
     */
    public MpValueToSave(int columnType, String schemaTable, String column,
                         int predefinedValue, int valueFunction) throws FatalException{

        if (valueFunction != -1)
            checkValueFunction(valueFunction);
        MpSelectColumn.checkPredefinedColumn(predefinedValue);

        this.columnType = columnType;
        this.schemaTable = schemaTable;
        this.column = column;
        this.predefinedValue = predefinedValue;
        this.function = valueFunction;
    } //------------------------------------------------------------------------



    public int getColumnType() throws FatalException{
        return columnType;
    } //------------------------------------------------------------------------
    public String getSchemaTable() throws FatalException{
        return schemaTable;
    } //------------------------------------------------------------------------
    public String getColumn() throws FatalException{
        return column;
    } //------------------------------------------------------------------------
    public boolean isPredefined() throws FatalException{
        return (predefinedValue != -1);
    } //------------------------------------------------------------------------
    public int getPredefinedValue() throws FatalException{
        if (!isPredefined())
            throw new FatalException(this, "Method disabled, please check isPredefined() before");
        return predefinedValue;
    } //------------------------------------------------------------------------
    /**
     * Returns true only when there is neither a predefined code nor a literal. For example, the
     * first constructor called with a null value gives true.
     */
    public boolean isUndefined() throws FatalException{
        return (!isPredefined() && value==null);
    } //------------------------------------------------------------------------
    public boolean isValueExisting() throws FatalException{
        return (value != null);
    } //------------------------------------------------------------------------
    public String getValue() throws FatalException{
        if (!isValueExisting())
            throw new FatalException(this, "Method disabled, please check isValueExisting() before");
        return value;
    } //------------------------------------------------------------------------
    public boolean isFunctionExisting() throws FatalException{
        return (function != -1);
    } //------------------------------------------------------------------------
    public int getFunction () throws FatalException{
        if (!isFunctionExisting())
            throw new FatalException(this, "Method disabled, please check isFunctionExisting() before");
        return function;
    } //------------------------------------------------------------------------

    /**
     * Output always starts with "table.column =", followed only by the parts that are set. For
     * example, table t, column c, value 5 and function 7 give "t.c =  5 (function:7)", with two
     * spaces because both pieces add one.
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append(schemaTable+"."+column +" = ");
        if (value != null)
            sb.append(" " + value);
        if (predefinedValue != -1)
            sb.append(" (predef:" + predefinedValue + ")");
        if (function != -1)
            sb.append(" (function:" + function +")");
        return sb.toString();
    } //------------------------------------------------------------------------
    /**
     * Starts from the negated class-name hash and adds each field with its own multiplier. Fields
     * at -1 or null add nothing, which matches the field-by-field comparison in equals.
     */
    public int hashCode(){
        int hc = getClass().toString().hashCode() * -1;
        if (columnType != -1)
            hc += columnType * 3;
        if (function != -1)
            hc += function * 5;
        if (predefinedValue != -1)
            hc += predefinedValue * 7;
        if (schemaTable != null)
            hc += schemaTable.hashCode() * 11;
        if (column != null)
            hc += column.hashCode() * 13;
        if (value != null)
            hc += value.hashCode() * 17;
        return hc;
    } //------------------------------------------------------------------------
    public boolean equals(Object o){
        if (o==this)
            return true;
        if (o instanceof MpValueToSave == false)
            return false;

        MpValueToSave mvts = (MpValueToSave)o;
        if (columnType != mvts.columnType)
            return false;
        if (function != mvts.function)
            return false;
        if (predefinedValue != mvts.predefinedValue)
            return false;

        if (MelbaToolkit.notEquals(schemaTable, mvts.schemaTable))
            return false;
        if (MelbaToolkit.notEquals(column, mvts.column))
            return false;
        if (MelbaToolkit.notEquals(value, mvts.value))
            return false;

        return true;
    } //------------------------------------------------------------------------



    /**
     * Only the five listed codes pass, and any other value throws. The constructors never pass -1
     * here, so "no function" remains allowed.
     */
    private static void checkValueFunction(int value) throws FatalException{
        // accepted internal function codes
        switch (value){
            case MpSelectColumn.FUNCTION_LOWER :
            case MpSelectColumn.FUNCTION_UPPER :
            case MpSelectColumn.FUNCTION_DATE_MONTH :
            case MpSelectColumn.FUNCTION_DATE_DAY :
            case MpSelectColumn.FUNCTION_DATE_YEAR :
                  break;
            default :
                  throw FatalException.createFromAnonymous("QueryColumn internal function is unknown: "+value);
        }
    } //------------------------------------------------------------------------


    /**
     * -1 marks "absent" for these ints. function and predefinedValue keep -1 unless a constructor
     * is given another code.
     */
    private int columnType = -1;
    private int function = -1;
    private int predefinedValue = -1;

    private String schemaTable;
    private String column;
    private String value;


} // MpValueToSave
