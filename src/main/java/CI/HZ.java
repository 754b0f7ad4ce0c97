package CI;

/**
 * A format made of property groups (MZ) that each hold some of its properties.
 */
public interface HZ extends LZ
{
}
