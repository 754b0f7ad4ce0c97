package B;

/**
 * The controller of a chart view.
 */
public class AI extends N.SI implements S.E_2
{
}
