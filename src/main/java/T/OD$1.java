/*
 * Declares an empty package-private class with no members.
 */
package T;

class OD$1
{
}
