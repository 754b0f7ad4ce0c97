package app.chart.layout;

/**
 * The fonts a chart painter keeps for layout; the painter hands it out, and labels keep their
 * fonts themselves, so it holds none of its own.
 */
public class FontManager {
}
