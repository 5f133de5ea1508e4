/*
 * Hands out a linked chain of BlockElement objects one at a time, summing their yToAdd, until the
 * next one would reach the height limit, the chain ends or an end-of-page element is met; atomic
 * mode has no height limit. After each element the caller either calls endOfCurrentElement once it
 * is empty or calls removeCurrentElement. Both unlink the element and may move the chain's head,
 * which is then read through hasNextFirstElement and nextFirstElement.
 */
package lannovo.client.print.internal;

import lannovo.util.FatalException;

public class ManageElement
{
    /**
     * tmpHeight is the height limit; nothing is handed out unless the first element's yToAdd is
     * below it. A leading end-of-page element is skipped by moving firstElement past it.
     */
    public ManageElement( BlockElement tmpFirstElement, int tmpHeight ) throws FatalException
    {
        firstElement = tmpFirstElement;

        height = tmpHeight;

        if ( tmpFirstElement.getYToAdd() < tmpHeight )
        {
            if ( tmpFirstElement.isEndOfPage() )
            {
                nextElement = null;

                firstElement = tmpFirstElement.nextElement();
            }
            else
                nextElement = tmpFirstElement;
        }
    }

    /**
     * Atomic mode ignores height, so the whole chain is handed out and meeting an end-of-page
     * element is an error.
     */
    public ManageElement( BlockElement tmpFirstElement ) throws FatalException
    {
        firstElement = tmpFirstElement;

        nextElement = tmpFirstElement;

        isModeAtomic = true;
    }

    public boolean hasNextElement() throws FatalException
    {
        return nextElement != null;
    }

    /**
     * Example with height 100 and yToAdd 30, 40, 40: the first call sets Y to 30 and queues the
     * second, since 30+40=70 < 100; the second call sets Y to 70 and stops, because 70+40=110 >=
     * 100.
     */
    public BlockElement nextElement() throws FatalException
    {
        if ( nextElement == null )
            throw new FatalException( this , "nextElement == null" );

        // After an unlink currentElement is null, so lastElement keeps the predecessor that now
        // links past the unlinked element.
        if ( currentElement != null )
            lastElement = currentElement;

        currentElement = nextElement;

        currentAbsoluteY += currentElement.getYToAdd();

        {
            BlockElement tmp = currentElement.nextElement();

            if ( tmp == null || !isModeAtomic && currentAbsoluteY + tmp.getYToAdd() >= height )
                nextElement = null;
            else
            {
                // The end-of-page element is not handed out; it is kept so the chain head can
                // later be moved past it.
                if ( tmp.isEndOfPage() )
                {
                    if ( isModeAtomic )
                        throw new FatalException( this , "tmp isEndOfPage (" + tmp + ") && isModeAtomic!" );

                    nextElement = null;

                    nextElementEndOfPageRencontre = tmp;
                }
                else
                    nextElement = tmp;
            }
        }

        return currentElement;
    }

    public int getCurrentAbsoluteY() throws FatalException
    {
        if ( currentElement == null )
            throw new FatalException( this , "currentElement == null" );

        return currentAbsoluteY;
    }

    public void endOfCurrentElement() throws FatalException
    {
        if ( currentElement == null )
            throw new FatalException( this , "currentElement is null" );

        if ( !currentElement.isEmpty() )
            throw new FatalException( this , "currentElement is not empty" );

        // Joins the predecessor to the element's successor; with no predecessor the element must
        // be the head, so firstElement moves instead.
        if ( lastElement != null )
            lastElement.setNextElement( currentElement.nextElement() );
        else if ( currentElement == firstElement )
        {
            if ( nextElementEndOfPageRencontre != null )
            {
                firstElement = nextElementEndOfPageRencontre.nextElement();

                bEndOfPageConsomme = true;
            }
            else
                firstElement = currentElement.nextElement();
        }
        else
            throw new FatalException( this , "lastElement == null && currentElement != firstElement" );

        currentElement = null;
    }

    public void removeCurrentElement() throws FatalException
    {
        if ( currentElement == null )
            throw new FatalException( this , "currentElement == null" );

        // Carries the removed offset forward so later elements keep their absolute Y: yToAdd 30
        // then 40 makes the next one 70.
        if ( nextElement != null )
            nextElement.addYToAdd( currentElement.getYToAdd() );

        if ( lastElement != null )
            lastElement.setNextElement( currentElement.nextElement() );
        else if ( currentElement == firstElement )
        {
            if ( nextElementEndOfPageRencontre != null )
            {
                firstElement = nextElementEndOfPageRencontre.nextElement();

                bEndOfPageConsomme = true;
            }
            else
                firstElement = currentElement.nextElement();
        }
        else
            throw new FatalException( this , "lastElement == null && currentElement != firstElement" );

        // The running Y drops by 30 here, and the next call adds the carried 70, reaching the same
        // position as before.
        currentAbsoluteY -= currentElement.getYToAdd();

        currentElement = null;
    }

    public boolean hasNextFirstElement() throws FatalException
    {
        return firstElement != null;
    }

    public BlockElement nextFirstElement() throws FatalException
    {
        if ( firstElement == null )
            throw new FatalException( this , "firstElement == null" );

        // resetYToAdd(false) is skipped when the head was moved past an end-of-page element.
        if ( !bEndOfPageConsomme )
            firstElement.resetYToAdd( false );

        return firstElement;
    }

    private boolean isModeAtomic = false;

    private BlockElement firstElement;

    private int height;

    private BlockElement currentElement;

    private BlockElement lastElement;

    private BlockElement nextElement;

    private int currentAbsoluteY = 0;

    private BlockElement nextElementEndOfPageRencontre;

    private boolean bEndOfPageConsomme = false;
}
