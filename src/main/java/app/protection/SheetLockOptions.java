package app.protection;

/**
 * The options of locking a sheet. The sheet keeps only whether it is locked, so no option is
 * read yet.
 */
public class SheetLockOptions
{
}
