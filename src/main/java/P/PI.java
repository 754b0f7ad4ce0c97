package P;

/**
 * Font runs of a rich text, ordered by start position.
 */
public class PI implements CI.X_2 {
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

    public CI.X_2 clone(CI.SI si) {
        PI copy = new PI();
        copy.copy(this);
        return copy;
    }

    public void copy(PI source) {
        this.runs = new II_2[source.runs.length];
        for (int i = 0; i < this.runs.length; i++) {
            this.runs[i] = new II_2();
            this.runs[i].m_font = source.runs[i].m_font;
            this.runs[i].m_iPos = source.runs[i].m_iPos;
        }
    }

    public void setFont(int index, T_2 font) {
        this.runs[index].m_font = font;
    }

    // Appends a run: the text from pos on is in font.
    public void addFont(T_2 font, int pos) {
        II_2 run = new II_2();
        run.m_font = font;
        run.m_iPos = pos;
        II_2[] grown = new II_2[this.runs.length + 1];
        System.arraycopy(this.runs, 0, grown, 0, this.runs.length);
        grown[this.runs.length] = run;
        this.runs = grown;
    }

    // One run: the whole text in font.
    public void setFont(T_2 font) {
        II_2 run = new II_2();
        run.m_font = font;
        this.runs = new II_2[] {run};
    }

    /**
     * Gives the count characters from start on the font; the text after them keeps the font it
     * had. len is the length of the whole text.
     */
    public void setFont(T_2 font, int start, int count, int len) {
        int end = Math.min(start + count, len);
        if (start >= end) {
            return;
        }
        java.util.ArrayList list = new java.util.ArrayList();
        T_2 resume = null;
        for (int i = 0; i < this.runs.length; i++) {
            II_2 run = this.runs[i];
            if (run.m_iPos <= end) {
                resume = run.m_font;
            }
            if (run.m_iPos < start || run.m_iPos > end) {
                list.add(run);
            }
        }
        int at = 0;
        while (at < list.size() && ((II_2)list.get(at)).m_iPos < start) {
            at++;
        }
        II_2 run = new II_2();
        run.m_font = font;
        run.m_iPos = start;
        list.add(at++, run);
        if (end < len && resume != null && (at >= list.size() || ((II_2)list.get(at)).m_iPos > end)) {
            II_2 after = new II_2();
            after.m_font = resume;
            after.m_iPos = end;
            list.add(at, after);
        }
        this.runs = (II_2[])list.toArray(new II_2[list.size()]);
    }

    // Drops runs that are empty or repeat the font of the run before them.
    public void cleanup() {
        java.util.ArrayList list = new java.util.ArrayList();
        for (int i = 0; i < this.runs.length; i++) {
            II_2 run = this.runs[i];
            if (i + 1 < this.runs.length && this.runs[i + 1].m_iPos <= run.m_iPos) {
                continue;
            }
            if (!list.isEmpty() && ((II_2)list.get(list.size() - 1)).m_font == run.m_font) {
                continue;
            }
            list.add(run);
        }
        this.runs = (II_2[])list.toArray(new II_2[list.size()]);
    }
}
