package S;

/**
 * The API of a drawing model, as handed to users of a view.
 */
public interface CI_2 {
}
