package app.core;

/**
 * Scratch date and time of a group.
 */
public class DateTimeHelper
{
}
