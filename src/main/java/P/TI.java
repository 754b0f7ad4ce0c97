package P;

import CI.R_2;

import app.core.LockableGroup;

/**
 * Text drawer shared by a drawing context: draws font runs, substitutes digits and lays text out
 * in lines inside a rectangle.
 */
public class TI {
    private Object owner;
    private LockableGroup group;
    private final R_2 work = new R_2();
    private final T_2 savedFont;

    public TI(Object owner, LockableGroup group) {
        this.owner = owner;
        this.group = group;
        this.savedFont = new T_2(group);
    }

    public TI I() {
        return this;
    }

    /**
     * Returns 2 when the first strongly directed character is right-to-left, otherwise 1.
     */
    public int resolveContextReadingOrder(char[] chars, int pos, int len) {
        for (int i = pos; i < pos + len; i++) {
            byte dir = Character.getDirectionality(chars[i]);
            if (dir == Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                return 1;
            }
            if (dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                return 2;
            }
        }
        return 1;
    }

    /**
     * Draws the text with y at the top of the line. Each font run is drawn with its font, one
     * after the other; the context font is restored afterwards. With a substitution flag in opts,
     * ASCII digits are drawn as Arabic-Indic digits.
     */
    public void textOut(L_2 dc, int x, int y, R_2 text, int pos, int len, PI runs, long opts) {
        R_2 str = text;
        if ((opts & (0x10000000L | 0x20000000L)) != 0) {
            this.work.clear();
            this.work.append(text.m_chars, 0, text.m_nLength);
            for (int i = pos; i < pos + len; i++) {
                char ch = this.work.m_chars[i];
                if (ch >= '0' && ch <= '9') {
                    this.work.m_chars[i] = (char) ('\u0660' + (ch - '0'));
                }
            }
            str = this.work;
        }
        if (runs == null || runs.getNumFonts() == 0) {
            dc.drawChars(str, pos, len, x, y + dc.getTextAscent());
            return;
        }
        this.savedFont.copy(dc.getCurrentFont());
        int end = pos + len;
        int run = Math.max(runs.findFontForPos(pos), 0);
        int start = pos;
        while (start < end) {
            int next = (run + 1 < runs.getNumFonts()) ? Math.min(end, runs.getFontPos(run + 1)) : end;
            dc.setFont(runs.getFont(run));
            if (next > start) {
                dc.drawChars(str, start, next - start, x, y + dc.getTextAscent());
                x += dc.getTextExtentX(str, start, next - start);
                start = next;
            }
            run++;
        }
        dc.setFont(this.savedFont);
    }

    public void drawText(L_2 dc, R_2 text, QZ rect, QI style, long flags) {
        this.layout(dc, text, rect, style, flags, null);
    }

    public void drawText(L_2 dc, R_2 text, QZ rect, long flags, PI runs) {
        this.layout(dc, text, rect, null, flags, runs);
    }

    public void drawText(L_2 dc, OI text, QZ rect, long flags) {
        this.layout(dc, text.getCharBuffer(), rect, null, flags, text.getRuns());
    }

    /**
     * Breaks the text into lines at line feeds and, with word wrap, at the last space that fits
     * the rectangle width; aligns them as the style says and draws them. Unless flags has
     * 0x4000000, the rectangle's right and bottom are then set to the extent the text needed.
     * A rotation packed by L_2.getRotationValue turns each line about its start.
     */
    private void layout(L_2 dc, R_2 text, QZ rect, QI style, long flags, PI runs) {
        boolean wrap = style != null && style.isWordWrap();
        int width = rect.getWidth();
        int lineHeight = dc.getTextHeight();
        int[] starts = new int[8];
        int[] ends = new int[8];
        int lines = 0;
        int maxWidth = 0;
        int pos = 0;
        while (pos <= text.m_nLength) {
            int end = pos;
            while (end < text.m_nLength && text.m_chars[end] != '\n') {
                end++;
            }
            int lineEnd = end;
            if (wrap && width > 0) {
                int fit = pos;
                while (fit < end && dc.getTextExtentX(text, pos, fit + 1 - pos) <= width) {
                    fit++;
                }
                if (fit < end) {
                    int space = fit;
                    while (space > pos && text.m_chars[space] != ' ') {
                        space--;
                    }
                    lineEnd = (space > pos) ? space : Math.max(fit, pos + 1);
                }
            }
            if (lines == starts.length) {
                starts = java.util.Arrays.copyOf(starts, lines * 2);
                ends = java.util.Arrays.copyOf(ends, lines * 2);
            }
            starts[lines] = pos;
            ends[lines] = lineEnd;
            lines++;
            maxWidth = Math.max(maxWidth, dc.getTextExtentX(text, pos, lineEnd - pos));
            pos = lineEnd;
            while (pos < end && text.m_chars[pos] == ' ' && lineEnd != end) {
                pos++;
            }
            if (pos == end) {
                pos = end + 1;
            }
        }
        int height = lines * lineHeight;
        int y = rect.top;
        int vAlign = (style != null) ? style.getVerticalAlignment() : 0;
        if (vAlign == 1) {
            y += (rect.getHeight() - height) / 2;
        } else if (vAlign == 2) {
            y += rect.getHeight() - height;
        }
        int rotation = (int) ((flags >> 32) & 0xFF);
        // Degrees count counter-clockwise, while device y points down.
        double angle = (rotation != 0 && rotation != 182) ? -Math.toRadians(rotation - 91) : 0.0;
        int hAlign = (style != null) ? style.getHorizontalAlignment() : 1;
        for (int i = 0; i < lines; i++) {
            int len = ends[i] - starts[i];
            int lineWidth = dc.getTextExtentX(text, starts[i], len);
            int x = rect.left;
            if (hAlign == 2) {
                x += (width - lineWidth) / 2;
            } else if (hAlign == 3) {
                x += width - lineWidth;
            }
            if (angle != 0.0) {
                dc.drawChars(text, starts[i], len, x, y + dc.getTextAscent(), angle);
            } else {
                this.textOut(dc, x, y, text, starts[i], len, runs, 0L);
            }
            y += lineHeight;
        }
        if ((flags & 0x4000000L) == 0) {
            rect.right = rect.left + maxWidth;
            rect.bottom = rect.top + height;
        }
    }
}
