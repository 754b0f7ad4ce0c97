package T;

/**
 * Optional parameters of a read: the password that opens an encrypted file.
 */
public class DG {
    private final String password;

    public DG() {
        this(null);
    }

    public DG(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
