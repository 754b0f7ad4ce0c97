package T;

/**
 * What a read found out about the file: its type (B, a code of EF), the password that opened it
 * and the text encoding it was read with (0 when none applies).
 */
public class FG {
    public short B;
    String openPassword;
    int encoding;

    public FG() {
    }

    FG(short fileType, String openPassword, int encoding) {
        this.B = fileType;
        this.openPassword = openPassword;
        this.encoding = encoding;
    }

    public short getFileType() {
        return B;
    }

    public String getOpenPassword() {
        return openPassword;
    }

    public int getEncoding() {
        return encoding;
    }
}
