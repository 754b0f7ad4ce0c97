/*
 * Declares an empty interface, so implementing it adds no members.
 */
package W;

public interface R_2
{
}
