package S;

/**
 * A drawing model made for a view: its API and the view that shows it over the client.
 */
public interface DI_2 {
    CI_2 getAPI();

    N.TI getView();
}
