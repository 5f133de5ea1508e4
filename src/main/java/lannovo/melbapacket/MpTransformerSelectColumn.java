/*
 * Wraps another select column in a unary function code, forming a chain of transforms that can
 * nest. Instances come only from createUnaryFunction. It checks the function code, rejects a
 * sub-column that has a nickname, and copies the sub-column's column type. containsAgregate,
 * checkIntegrity, hashCode and equals all recurse into the wrapped column. checkIntegrity shares
 * one Set across the whole walk to detect a column that reaches itself. The getters for the
 * function and sub-column require isModeUnaryFunction() to be checked first.
 */
package lannovo.melbapacket;

import java.io.Serializable;
import java.util.Set;

import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class MpTransformerSelectColumn extends MpSelectColumn implements Serializable {

    /**
     * The function code is validated before the sub-column. The nickname is passed to
     * MpSelectColumn as its second constructor argument, and the column type comes from mpsc, so a
     * transform reports its input's type.
     */
    static public MpTransformerSelectColumn createUnaryFunction(String nickname, MpSelectColumn mpsc, int mpFctCode)
                                                               throws FatalException{
        checkUnaryFunction(mpFctCode);
        checkSubColumnIntegrity(mpsc);

        MpTransformerSelectColumn msc = new MpTransformerSelectColumn(mpsc.getColumnType(), nickname);
        msc.unaryColumn = mpsc;
        msc.unaryFunction = mpFctCode;
        return msc;
    } //------------------------------------------------------------------------
    private MpTransformerSelectColumn(int columnType, String nickname) throws FatalException{
        super(columnType, nickname);
    } //------------------------------------------------------------------------

    /**
     * Returns true if this node's function code is an aggregate according to isAgregateFunction.
     * Otherwise it asks the wrapped column, so an aggregate anywhere down a nested chain is found.
     */
    public boolean containsAgregate() throws FatalException{
        // regarde si agregation si UnaryFunction est une fonction d'agregation
        if (isAgregateFunction(unaryFunction))
            return true;

        if (isModeUnaryFunction())
            return unaryColumn.containsAgregate();

        return false;
    } //------------------------------------------------------------------------
    /**
     * Each column adds itself to the caller's set before descending into its sub-column. Meeting a
     * column already in the set throws, which stops a cyclic chain from recursing forever. The set
     * is not cleared afterwards, so it ends up holding every column visited.
     */
    public void checkIntegrity(Set lstRecursive) throws FatalException{
        if (lstRecursive.contains(this))
            throw new FatalException(this, "The selectColumn is recursive !" +lstRecursive);
        lstRecursive.add(this);

        if (unaryColumn != null)
            unaryColumn.checkIntegrity(lstRecursive);
    } //------------------------------------------------------------------------


    public boolean isModeUnaryFunction() throws FatalException{
        return (unaryColumn != null);
    } //------------------------------------------------------------------------
    public int getUnaryFunction() throws FatalException{
        if (!isModeUnaryFunction())
            throw new FatalException(this, "Method disabled, please check isModeUnaryFunction() before");
        return unaryFunction;
    } //------------------------------------------------------------------------
    public MpSelectColumn getUnaryColumn() throws FatalException{
        if (!isModeUnaryFunction())
            throw new FatalException(this, "Method disabled, please check isModeUnaryFunction() before");
        return unaryColumn;
    } //------------------------------------------------------------------------

    /**
     * Builds "TRANSFORM", then the function code unless it is -1, then the sub-column's own text.
     * The superclass text is appended last with no separator.
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();

        sb.append("TRANSFORM");
        if (unaryFunction != -1)
            sb.append(" " + unaryFunction);
        if (unaryColumn != null)
            sb.append(" " + unaryColumn);

        if (super.toString() != null)
            sb.append(super.toString());

        return sb.toString();
    } //------------------------------------------------------------------------
    /**
     * Negates the superclass hash, then adds the function code times 3 and the sub-column hash
     * times 5. Hashing a nested chain therefore recurses through every level.
     */
    public int hashCode(){
        int hc = super.hashCode() * -1;
        if (unaryFunction != -1)
            hc += unaryFunction * 3;
        if (unaryColumn != null)
            hc += unaryColumn.hashCode() * 5;
        return hc;
    } //------------------------------------------------------------------------
    /**
     * Compares the superclass state first, then the function code, then the wrapped column. Two
     * chains are equal only if every level matches.
     */
    public boolean equals(Object o){
        if (o==this)
            return true;
        if (o instanceof MpTransformerSelectColumn == false)
            return false;

        MpTransformerSelectColumn msc = (MpTransformerSelectColumn)o;
        if (!super.equals(msc))
            return false;

        if (unaryFunction != msc.unaryFunction)
            return false;

        if (MelbaToolkit.notEquals(unaryColumn, msc.unaryColumn))
            return false;

        return true;
    } //------------------------------------------------------------------------



    /**
     * A wrapped column must not carry a nickname. Only the outer transform, through the nickname
     * argument of createUnaryFunction, names the result.
     */
    private static void checkSubColumnIntegrity(MpSelectColumn mpsc) throws FatalException{
        if (mpsc.isNicknameExisting()){
            throw FatalException.createFromAnonymous("A MpSub-Column cannot have a nickname");
        }
    } //------------------------------------------------------------------------


    // plus d'un seul champ pour le moment ?
    private MpSelectColumn unaryColumn;
    private int unaryFunction;

} // MpTransformerSelectColumn
