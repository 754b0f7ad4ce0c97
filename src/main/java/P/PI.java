package P;

/**
 * Font runs of a rich text, ordered by start position.
 */
public class PI {
    private II_2[] runs;

    public PI() {
        this.runs = new II_2[0];
    }

    public PI(II_2[] runs) {
        this.runs = runs;
    }

    public int getNumFonts() {
        return this.runs.length;
    }

    public T_2 getFont(int index) {
        return this.runs[index].m_font;
    }

    /**
     * Returns the index of the run that covers pos, or -1 before the first run.
     */
    public int findFontForPos(int pos) {
        int found = -1;
        for (int i = 0; i < this.runs.length && this.runs[i].m_iPos <= pos; i++) {
            found = i;
        }
        return found;
    }

    public int getFontPos(int index) {
        return this.runs[index].m_iPos;
    }
}
