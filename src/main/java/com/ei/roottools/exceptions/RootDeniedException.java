/*
 * Checked exception that only passes its error message to the superclass.
 */
package com.ei.roottools.exceptions;

public class RootDeniedException extends Exception
{
    private static final long serialVersionUID = -8713947214162841310L;

    public RootDeniedException(String errorMessage)
    {
        super(errorMessage);
    }
}
