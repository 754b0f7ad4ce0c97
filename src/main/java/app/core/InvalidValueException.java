package app.core;

import CI.MC;

/**
 * A value outside the range the call accepts.
 */
public class InvalidValueException extends MC
{
    public InvalidValueException()
    {
    }
}
